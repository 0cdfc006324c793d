/*
 * Edits the description of an AddPicItemBean passed in the extras, with input limited to 25
 * characters and a live counter of how many remain. Pressing "complete" writes the text back into
 * the bean and returns it under "addPicItemBean" with RESULT_OK. The title back button and the
 * hardware back key both go through onBackPressed, which sets no result here.
 */
package com.torvivex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;

import unnamed.InputUtil;
import unnamed.ThemeListener;
import unnamed.ThemeResources2;

/**
 * 编辑图片描述，最多输入25个字
 * 
 *
 */
public class ImgDescActivity extends BaseActivity implements ThemeListener {

	private EditText editText;
	private TextView textNum;
	
	private AddPicItemBean picItem = null;
	
	private ThemeResources2 skinManager;
	
	/* 标题栏 */
	private View titleBar ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.img_description);
	    
	    /** 内容皮肤管理 */
	    skinManager = ThemeResources2.getInstance(this);
	    
	    /* 标题栏 */
	    titleBar = findViewById(R.id.title_bar);
	    leftButton = (ImageView) findViewById(R.id.btn_left);
        subtitleView = (TextView) findViewById(R.id.complete);
        leftButton.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
        
	    editText = (EditText) findViewById(R.id.message);
	    textNum = (TextView) findViewById(R.id.text_num);
	    // The watcher is registered before setText below, so setting the existing description also
	    // fills in the counter.
	    editText.addTextChangedListener(textWatcher);
	    // The 25 here must match the 25 in the counter text.
	    InputUtil.limitInputLength(this, editText, 25, null);
	    picItem = (AddPicItemBean) getIntent().getExtras().getSerializable("addPicItemBean");
	    editText.setText(picItem.getImgDesc());
	    	editText.setFocusable(true);
	    editText.setFocusableInTouchMode(true);
	    editText.requestFocus();
	    // Focus is requested first, so the soft keyboard opens on the edit field right away.
	    InputMethodManager inputManager =
	        (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.showSoftInput(editText, 0);
	    
	    onThemeChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		
		case R.id.complete:
			// 图片描述完成，返回结果给前一个Activity
			Intent returnIntent = new Intent();
			// The bean passed in is changed and sent back whole, so its other fields return
			// unchanged.
			picItem.setImgDesc(editText.getText().toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("addPicItemBean",picItem);
			returnIntent.putExtras(bundle);
			setResult(RESULT_OK,returnIntent);
			finish();
			animateBack();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to the same path as the title back button instead of the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int textNumber = s.toString().length();
			// Shows the remaining characters. For example, 10 typed characters give "15/25".
			textNum.setText((25 - textNumber) + "/25");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public void onThemeChanged() {}
}
