package io.rong.app.fragment;

import android.support.v4.app.Fragment;

import io.rong.app.common.SvcInfoApi;

/**
 * An IM page that calls the IM user service and takes its answers.
 */
public abstract class BaseApiFragment extends Fragment implements SvcInfoApi.ApiCallback {
}
