/*
 * Hosts a PicEditPage screen. On creation it reads an AddPicItemBean stored under
 * "addPicItemListBean" and a position under "click_pic_position" (default 0) from the launching
 * intent, then passes both to showPic. Activity results are forwarded to the editor, and the back
 * key is routed through onBackPressed.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.bean.AddPicItemBean;

import unnamed.PicEditPage;

public class UserPicEditActivity extends BaseActivity{
	private PicEditPage picEditor=null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		picEditor=new PicEditPage();
		picEditor.setup(this);
		Intent intent=getIntent();
		// The launcher must put the bean as a Serializable under this key; with no extras at all,
		// getExtras() returns null and this line throws.
		AddPicItemBean item=(AddPicItemBean) intent.getExtras().getSerializable("addPicItemListBean");
		int position=intent.getIntExtra("click_pic_position", 0);
		picEditor.showPic(item, position);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		picEditor.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result=false;
		// The back key is consumed here, returning true, so the default key handling does not run
		// a second time.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		System.gc();
	}
}
