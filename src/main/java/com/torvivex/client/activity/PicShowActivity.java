/*
 * Shows a list of images in a repeating gallery and keeps a "page / total" label in step with it.
 * onCreate reads "imgUrl" and "imgList" from the intent, and locateImage finds the index of the
 * entry whose message equals imgUrl. It then sends message 4, which builds the adapter and selects
 * that entry. Each selection is reported as page event 4097, delivered 300 ms later through the
 * handler, which rewrites the label.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.view.AdGallery;

import unnamed.BaseImageLoader;
import unnamed.ContextTask;
import unnamed.ImgPagerAdapter;
import unnamed.PreExecuteHandlerTask;
import unnamed.PageEventListener;

public class PicShowActivity extends Activity implements AdapterView.OnItemSelectedListener , PageEventListener{

	private String imgUrl;
	private ImgListBean imgList = null;
	private AdGallery gallery = null;
	private ImgPagerAdapter galleryAdapter = null;
	private TextView pageText = null;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int position = 0;
			switch (msg.what) {
			case 4:
				position = (Integer) msg.obj;
				galleryAdapter = new ImgPagerAdapter(PicShowActivity.this,
						imgList, gallery);
				gallery.setAdapter(galleryAdapter);
				gallery.setSelection(position);
				break;
			case 4097:
				position = (Integer) msg.obj;
				// Positions are taken modulo the real count: with a count of 5, position 500002
				// shows "3 / 5".
				String pageString = (position % galleryAdapter.getRealCount() + 1)
						+ " / " + galleryAdapter.getRealCount();
				pageText.setText(pageString);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pic_show);
		pageText = (TextView) this.findViewById(R.id.p_tv);
		BaseImageLoader.clearAll();

		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("imgUrl");
		imgList = (ImgListBean) intent.getSerializableExtra("imgList");
		gallery = (AdGallery) findViewById(R.id.pic_gallery);
		gallery.setSpacing(10);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(this);
		gallery.setCallback(this);
		locateImage();
	}

	private void locateImage() {
		PreExecuteHandlerTask preExecuteHandlerTask = new PreExecuteHandlerTask(
				this, handler);
		preExecuteHandlerTask.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// When no entry matches, position ends equal to the list size, which becomes a
				// multiple of the size once the offset is added, so it lands on index 0 modulo the
				// size.
				int position = 0;
				for (PostDetailTypeBean bean : imgList.getImgList()) {
					if(imgUrl.equals(bean.getMsg())){
						break;
					}
					
					position++;
				}
				
				Message msg = handler.obtainMessage();
				msg.what = 4;
				// start far into the repeating gallery; page text uses the index modulo the real count
				msg.obj = position+100000*imgList.getImgList().size();
				// For 5 images with the match at index 2, this sends 500002.
				handler.sendMessage(msg);
				return 0;
			}
		});
		preExecuteHandlerTask.execute(new Integer[] { 0 });
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection is routed through the gallery's callback rather than updating the label
		// directly, so it takes the same delayed path as other page events.
		gallery.callback.onPageEvent(4097, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPageEvent(int type, int position) {
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = position;
		// Posts the event 300 ms later; type 4097 updates the label, and type 4 rebuilds the
		// adapter and selects the position.
		handler.sendMessageDelayed(msg, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.out.println("PicShowActivity----------------onDestroy()");
		BaseImageLoader.clearAll();
	}
}
