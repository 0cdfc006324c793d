/*
 * Shows one local picture in a full-size photo view and hands it to the system crop activity.
 * setup inflates pic_edit, hides its delete, pager and operation areas, registers the page as a
 * settings listener and initialises the shared loader. showPic loads the picture, and once a
 * bitmap exists, from the loader's return value or its completion callback, writes it to the media
 * store and starts the crop with request code 200. The back and complete buttons close the page
 * and then call release. The busy flag, cleared by handler message 4098, blocks both buttons and
 * touch input while it is true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.PhotoView;

/**
 * 功能描述：图片编辑页面
 */
public class PicEditPage extends BaseView implements View.OnTouchListener {

	/**
	 * While true, onClick ignores both buttons and onTouch returns true.
	 */
	private boolean busy = false;

	protected String editKey = null;

	protected String tag = null;

	protected boolean pickedFlag = false;

	protected boolean loadedFlag = false;

	private PhotoView photoView;

	private TextView completeView;

	// 原始图片地址
	private AddPicItemBean picItem = null;

	/**
	 * Shared loader instance; setup must call init on it before showPic asks it for a bitmap.
	 */
	private LocalImageLoader picLoader = LocalImageLoader.getInstance();

	/* 默认后退不退出，直接返回 */
	boolean finishOnBack = false;


	/***************************************************************************
	 * 消息通知
	 **************************************************************************/

	/** 消息处理 */
	private Handler messageHandler = new Handler() {

		// 处理消息
		public void handleMessage(Message msg) {
						
			switch (msg.what) {
			

			case 5:
				Bitmap bitmap = (Bitmap) msg.obj;
				break;
			// Message 4098 clears busy, which turns the buttons and touch handling back on.
			case 4098:
				busy = false;
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 功能描述：初始化界面
	 * 
	 * @param context
	 */
	public void setup(Context context) {
		super.attach(context);

	
		// The layout must be set before the findViewById calls below, or they return null and the
		// casts that follow fail.
		activity.setContentView(R.layout.pic_edit);
		// 获取控件
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		completeView = (TextView)activity.findViewById(R.id.complete);
		// The pic_edit layout also holds delete, pager and operation controls; this page hides
		// them and shows only the single photo view.
		activity.findViewById(R.id.delete).setVisibility(View.GONE);
		activity.findViewById(R.id.pic_pager).setVisibility(View.GONE);
		activity.findViewById(R.id.op_layout).setVisibility(View.GONE);
		photoView = (PhotoView) activity.findViewById(R.id.user_pic);
		photoView.setVisibility(View.VISIBLE);
		// 设置onclick事件
		imageLeft.setOnClickListener(this);
		completeView.setOnClickListener(this);
		contentView = activity.findViewById(R.id.title_bar);

		// Paired with removeListener in release(), which the back button runs.
		ThemeResources2.getInstance(context).getSettings().addListener(this);

		// init reads this.context, which attach set above, so it has to come after attach.
		picLoader.init(this.context);

		onReload();
	}

	/**
	 * 功能描述：显示图片项
	 */
	public void showPic(AddPicItemBean addPicItemBean, int pos) {
		this.picItem = addPicItemBean;
		LruBitmapCache cache = new LruBitmapCache(500);
		String picPath = picItem.getPicPath();
		// The cache key is the path plus a fixed suffix, so one file maps to one entry for this
		// page.
		String key = addPicItemBean.getPicPath() + "_edit_pic_pager_";
		Bitmap bitmap = picLoader.loadBitmap(photoView, key,
				addPicItemBean.getPicPath(), ImageOptions.ImageType.TYPE_1,
				"_upload_thumb", 1, 0, 0, true,
				new ImageLoadCallback() {
					// Runs when the bitmap only arrives later; it repeats the steps of the branch
					// below: store the bitmap, then start the crop.
					@Override
					public void onLoadComplete(Object object, String url,
							Bitmap bitmap) {
						Intent intent = new Intent();
						intent.setAction("com.android.camera.action.CROP"); 
						String uriString = MediaStore.Images.Media.insertImage(
								activity.getContentResolver(), bitmap, null, null);
						// insertImage returns null when the bitmap cannot be stored, and then no
						// crop starts.
						if (uriString == null) {
							return;
						}
						Uri uri = Uri.parse(uriString);
						intent.setDataAndType(uri, "image/*");
						// 设置裁剪
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX outputY 是裁剪图片宽高
						intent.putExtra("outputX", 150);
						intent.putExtra("outputY", 150);
						intent.putExtra("return-data", true);
						activity.startActivityForResult(intent, 200);
					}

					@Override
					public void onLoadFailed(Object object,
							String imageUrl, ImageLoadError imageLoadError) {
						// On failure the placeholder drawable is shown and no crop starts.
						photoView.setImageResource(R.drawable.local_loading);
					}
				});
		// A non-null return means the bitmap was ready at once, so the crop starts here without
		// waiting for the callback.
		if (bitmap != null) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP"); 
			String uriString = MediaStore.Images.Media.insertImage(
					activity.getContentResolver(), bitmap, null, null);
			if (uriString == null) {
				return;
			}
			Uri uri = Uri.parse(uriString);
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, 200);
		}
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	/**
	 * 功能描述：处理页面返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 504 && data != null) {
			AddPicItemBean itemBean = (AddPicItemBean) data.getExtras()
					.getSerializable("addPicItemBean");
			String path = itemBean.getPicPath();
		}
	}

	@Override
	public void onClick(View v) {
		if (!busy) {
			switch (v.getId()) {
			case R.id.btn_left:
				// finishOnBack decides whether back returns the item as a result or uses the base
				// page's back handling; release runs in both cases.
				if (finishOnBack) {
					finishWithResult();
				} else {
					onBackClick();
				}
				release();
				break;
			case R.id.complete:
				finishWithResult();
				release();
				break;
			}
		}
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// picItem is still null if showPic was never called, and the result then carries null
		// under this key.
		bundle.putSerializable("addPicItemListBean", picItem);
		intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		slideOutTransition();
	}

	/**
	 * 释放对象
	 */
	public void release() {
		ThemeResources2.getInstance(context).getSettings().removeListener(this);
		// System.gc is only a request to the runtime; the real work here is removing the settings
		// listener.
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event, so any view using this listener gets no further touch
		// handling while busy.
		return busy;
	}

	
}
