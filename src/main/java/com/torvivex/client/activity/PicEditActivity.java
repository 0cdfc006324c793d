/*
 * Shows the pictures added on the posting screen for editing, through a PicEditActivity2 helper
 * that builds the views, shows the pictures and receives later activity results.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.bean.AddPicItemListBean;

import unnamed.PicEditActivity2;

public class PicEditActivity extends BaseActivity{
	private PicEditActivity2 picEditHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		picEditHelper = new PicEditActivity2();
		picEditHelper.initViews(this);
		//接收发帖页面传过来的值
		Intent intent = getIntent();
		//获取添加的每个图片数据
		AddPicItemListBean addPicItemListBean = (AddPicItemListBean) intent.getExtras().getSerializable("addPicItemList");
		//获取点击图片的位置
		int currentItem = intent.getIntExtra("click_pic_position", 0);
		// The list arrives as the Serializable extra addPicItemList, so the launcher must send
		// extras, or getExtras() returns null. click_pic_position picks the picture shown first
		// and defaults to 0.
		picEditHelper.showPics(addPicItemListBean, currentItem);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		picEditHelper.onEditResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back is routed to onBackPressed and always reported as handled; other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
		    r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
