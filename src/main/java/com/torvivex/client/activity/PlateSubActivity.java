/*
 * Turns JSON passed in the intent into lists for a sub-forum screen and hands them, with the
 * title, to PlateSubActivity2, which builds the view and also receives activity results.
 * "themelist" is parsed first into ThreadType objects via JsonUtil, then "plateSub" into
 * HomeChildren items with fid, title and todayposts.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;
import unnamed.PlateSubActivity2;

public class PlateSubActivity extends BaseActivity {
	private PlateSubActivity2 helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		String plateSubJson = bundle.getString("plateSub");
		String threadTypeJson = bundle.getString("themelist");
		String plateTitle = getIntent().getStringExtra("title");

		List<HomeChildren> plateSubList = new ArrayList<HomeChildren>();
		List<ThreadType> threadTypeList = new ArrayList<ThreadType>();

		JSONArray jsonArray;
		JSONObject jsonObject;
		// One try block covers both arrays, so a bad "themelist" skips "plateSub" entirely, and an
		// error partway through keeps the items parsed before it.
		try {
			jsonArray = new JSONArray(threadTypeJson);
			ThreadType threadTypeBean = null;
			for (int index = 0; index < jsonArray.length(); index++) {

				threadTypeBean = JsonUtil.fromJson(jsonArray.get(index)
						.toString(), ThreadType.class);
				threadTypeList.add(threadTypeBean);
			}

			jsonArray = new JSONArray(plateSubJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				HomeChildren homeChildren = new HomeChildren();
				homeChildren.setFid(jsonObject.getString("fid"));
				homeChildren.setTitle(jsonObject.getString("title"));
				homeChildren.setTodayposts(jsonObject.getString("todayposts"));
				plateSubList.add(homeChildren);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		helper = new PlateSubActivity2();
		// The helper gets the lists even when parsing failed, so it may receive empty or partial
		// lists.
		helper.initView(this, plateTitle, plateSubList, threadTypeList);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results go to the helper first, then to the base class.
		helper.onPlateResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
