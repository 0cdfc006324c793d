/*
 * Parses the "plateTheme" JSON array from the intent into ThreadType objects and passes them, with
 * the title, to PlateThemeActivity2 to build the screen.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.bean.ThreadType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.JsonUtil;
import unnamed.PlateThemeActivity2;

public class PlateThemeActivity extends BaseActivity {

	private PlateThemeActivity2 helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		String plateTheme = bundle.getString("plateTheme");
		String plateTitle = getIntent().getStringExtra("title");

		List<ThreadType> plateThemeThreadTypeList = new ArrayList<ThreadType>();
		JSONArray jsonArray;

		// A JSON error stops parsing, but the screen is still built with the types read so far,
		// possibly none.
		try {
			jsonArray = new JSONArray(plateTheme);
			for (int i = 0; i < jsonArray.length(); i++) {
				ThreadType item = JsonUtil.fromJson(jsonArray.get(i).toString(),
						ThreadType.class);
				plateThemeThreadTypeList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		helper = new PlateThemeActivity2();
		helper.initView(this, plateTitle, plateThemeThreadTypeList);
	}
}
