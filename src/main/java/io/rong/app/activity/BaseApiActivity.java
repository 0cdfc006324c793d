package io.rong.app.activity;

import io.rong.app.common.SvcInfoApi;

/**
 * An IM screen that calls the IM user service and takes its answers.
 */
public abstract class BaseApiActivity extends BaseActivity implements SvcInfoApi.ApiCallback {
}
