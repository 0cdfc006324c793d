/*
 * Shows picture folders in a list and returns the one the user taps to the caller. onCreate sets
 * up the list and the themed back button, registers for theme changes and asks PicFileLoader to
 * load the folders. The folders arrive as message 4 on the handler, which builds a PicFileAdapter
 * over the bean's list or shows a toast when the bean is null. onItemClick reads that same list at
 * the tapped position, so it depends on picFileBean having been set by that message.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;

import unnamed.BaseImageLoader;
import unnamed.PicFileAdapter;
import unnamed.PicFileLoader;
import unnamed.ThemeListener;
import unnamed.ThemeResources2;

public class PicFilesSelectActivity extends BaseActivity implements
		ThemeListener, AdapterView.OnItemClickListener {

	private ThemeResources2 skinManager = null;

	private ListView listView = null;
	private PicFileBean picFileBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfiles_select_layout);

		listView = (ListView) findViewById(R.id.picfiles_list);
		listView.setOnItemClickListener(this);

		leftButton = (ImageView) this.findViewById(R.id.btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftButton.setOnClickListener(this);

		skinManager = ThemeResources2.getInstance(getApplicationContext());
		skinManager.getSettings().addListener(this);

		// Replaces the background set a few lines above with the skin manager's drawable, so the
		// themed look is the one shown.
		leftButton.setBackgroundDrawable(skinManager.getDrawable(
				PicFilesSelectActivity.this, "barbut_selector"));
		loadPicFiles();
	}

	private void loadPicFiles() {
		PicFileLoader.getInstance().loadPicFile(this, handler);
	}

	/**
	 * Created with no looper argument during activity construction, so it is bound to the UI
	 * thread and the adapter is set there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				picFileBean = (PicFileBean) msg.obj;
				if (picFileBean != null) {
					PicFileAdapter adapter = new PicFileAdapter(
							PicFilesSelectActivity.this, listView,
							picFileBean.getPicFileList());
					listView.setAdapter(adapter);
				} else {
					showLongToast(R.string.no_pic_files);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		skinManager.getSettings().removeListener(this);
		BaseImageLoader.clearAll();
	}

	@Override
	public void onThemeChanged() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The "pic_file_path" extra is read by PicSelectActivity under request 502 and used there
		// as the directory to rescan.
		PicFileDetailBean detailBean = picFileBean.getPicFileList()
				.get(position);
		String selectedFilePath = detailBean.getFilePath();
		Intent intent = new Intent();
		intent.putExtra("pic_file_path", selectedFilePath);
		setResult(RESULT_OK, intent);
		finish();
		onBackPressed();
	}
}
