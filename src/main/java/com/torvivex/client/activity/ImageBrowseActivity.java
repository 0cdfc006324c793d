/*
 * Shows either a swipeable list of post images or a single user avatar, chosen by the "isUser"
 * extra. onCreate reads the extras, configures the views for one mode and calls loadImages.
 * loadImages runs a background task that posts message 4 (gallery start index) or 8193 (avatar) to
 * the handler, and the handler builds the views on the main thread. The same handler is passed to
 * ImageSaver and shows the save-outcome toasts. In avatar mode, a bottom menu can save the image
 * or launch UserPicSelectActivity with request 705; the returned bitmap is displayed, written to a
 * file and uploaded.
 */
package com.torvivex.client.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.TorvivexViewPager;

import unnamed.AvatarUploader;
import unnamed.BaseImageLoader;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.ContextTask;
import unnamed.DefaultContextTask;
import unnamed.FileUtil2;
import unnamed.ImageLoadCallback;
import unnamed.ImageOptions;
import unnamed.ImageSaver;
import unnamed.LruBitmapCache;
import unnamed.NetImageLoader;
import unnamed.PathUtil;
import unnamed.PostImagePagerAdapter;
import unnamed.ThemeListener;
import unnamed.ThemeResources2;

/**
 * 图片浏览Activity
 * 
 * 
 */

public class ImageBrowseActivity extends BaseActivity implements ThemeListener {

	private TextView pageIndicator;
	private TorvivexViewPager viewPager;
	private TextView saveButton;
	private ImageButton moreButton;
	/**
	 * When true, only the avatar view and the "more" button are shown; otherwise the pager and the
	 * save button are shown.
	 */
	private boolean isUser;

	private String imgUrl;
	private ImgListBean imgList = null;
	private ProgressBar progressBar = null;
	private ImageView userPicView = null;

	private PostImagePagerAdapter imageAdapter = null;

	private ThemeResources2 skinManager = null;

	/** 标题栏 */
	private View titleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);

		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("imgUrl");
		imgList = (ImgListBean) intent.getSerializableExtra("imgList");
		isUser = intent.getBooleanExtra("isUser", false);
		// When true, showMenu hides the "select new picture" entry.
		isPublic = intent.getBooleanExtra("isPublic", false);

		/** 新标题栏 start */
		titleBar = findViewById(R.id.title_bar);
		leftButton = (ImageView) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		/** 新标题栏 end */

		saveButton = (TextView) findViewById(io.rong.app.R.id.save);
		moreButton = (ImageButton) findViewById(R.id.ib_more);
		pageIndicator = (TextView) findViewById(R.id.p_tv);
		progressBar = (ProgressBar) findViewById(R.id.data_loading);
		viewPager = (TorvivexViewPager) findViewById(R.id.img_pager);
		userPicView = (ImageView) findViewById(R.id.iv_user_pic);

		if(isUser){
			saveButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			userPicView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			moreButton.setOnClickListener(this);
		} else {
			userPicView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			saveButton.setOnClickListener(this);
		}
		loadImages();

		/** 皮肤管理 */
		skinManager = ThemeResources2.getInstance(getApplicationContext());
		skinManager.getSettings().addListener(this);
		onThemeChanged();
	}

	private void loadImages() {

		DefaultContextTask task = new DefaultContextTask(this);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> contextTask, Integer[] integers) throws Exception {
				if(!isUser){
					// pos is the index of the first entry whose msg equals imgUrl. For [u1,u2,u3]
					// with imgUrl u2, pos is 1. If nothing matches, pos ends equal to the list
					// size.
					int pos = 0;
					for (PostDetailTypeBean pdt : imgList.getImgList()) {
						if (imgUrl.equals(pdt.getMsg())) {
							break;
						}
						pos++;
					}
					// The view work is handed to the handler, which was created with the activity,
					// rather than done inside the background task.
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj =pos;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 8193;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(new Integer[]{0});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示轮播的图片列表
			case 4:
				// msg.obj holds the Integer boxed from pos in loadImages.
				int position = (Integer) msg.obj;
				imageAdapter = new PostImagePagerAdapter(ImageBrowseActivity.this, imgList.getImgList(),
						viewPager, false);
				viewPager.setAdapter(imageAdapter);
				viewPager.setOnPageChangeListener(new PageSelectListener());
				viewPager.setCurrentItem(position);
				// 更新页码
				updatePageIndicator(position);
				progressBar.setVisibility(View.GONE);
				break;

			// 保存图片成功
			case 4099:
				String url = (String) msg.obj;
				showToast(getString(R.string.save_success_for) + url);
				break;

			// 保存图片失败
			case 4102:
				showLongToast(R.string.save_error);
				break;

			// 没有SD卡
			case 4101:
				showLongToast(R.string.no_sdcard);
				break;

			// 没有可保存的图片
			case 4103:
				showLongToast(R.string.no_pic_for_save);
				break;

			case 2:
				// 保存图片失败回应
				showLongToast(R.string.save_error);
				break;

			// 设置用户头像
			case 8193:
				// In avatar mode, the first list entry carries the avatar URL.
				String userUrl = imgList.getImgList().get(0).getMsg();
				final BitmapCache cache = new LruBitmapCache(500);
				final NetImageLoader imageLoader = NetImageLoader.getInstance();
				imageLoader.init(ImageBrowseActivity.this);
				// The folder named after the URL's hash code is deleted and the loader's entry for
				// the URL is removed before loading, so the avatar is loaded again rather than
				// reused.
				String tempFolder = PathUtil.buildPath("/pic/image",
						String.valueOf(userUrl.hashCode()));
				FileUtil2.deleteRecursively(tempFolder);
				imageLoader.removeFromCache(userUrl);
				Bitmap bitmap = imageLoader.loadBitmapWithQuality(imgList.getImgList(),
						userUrl, ImageOptions.ImageType.TYPE_0, null, 1, 0, 0, false, new ImageLoadCallback(){
							@Override
							public void onLoadComplete(Object context, String originalUrl, Bitmap bitmap) {
								cache.display(bitmap, userPicView);
								progressBar.setVisibility(View.GONE);
							}
				});
				// A bitmap returned synchronously is shown at once; otherwise the default icon
				// stays until the callback shows the loaded one. The progress bar is hidden only
				// in that callback.
				if (null != bitmap) {
					cache.display(bitmap, userPicView);
				}else{
					Bitmap defaultBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
					cache.display(defaultBitmap, userPicView);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onThemeChanged() {

	}

	private void updatePageIndicator(int position) {
		// For example, position 0 with 5 items shows "1 / 5".
		String text = (position + 1) + " / " + imageAdapter.getItemCount();
		pageIndicator.setText(text);
	}

	class PageSelectListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			updatePageIndicator(index);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Handles the pager's save button, the avatar "more" button and the two menu entries
		// created in showMenu.
		case io.rong.app.R.id.save:
			saveCurrentImage();
			break;
		case R.id.ib_more:
			showMenu();
			break;
		case R.id.tv_save:
			menuDialog.dismiss();
			saveCurrentImage();
			break;
		case R.id.tv_select:
			Intent intent = new Intent(this,UserPicSelectActivity.class);
			// Request code 705 is the one onActivityResult checks.
			startActivityForResult(intent, 705);
			menuDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private AlertDialog menuDialog;
	private boolean isPublic;
	/** 显示头像操作菜单 */
	private void showMenu() {
		// The dialog is built once and then only re-shown, so isPublic is applied only on the
		// first call.
		if (menuDialog == null) {
			menuDialog = new AlertDialog.Builder(this, R.style.dialog).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			Window window = menuDialog.getWindow();
			window.setContentView(R.layout.user_pic_menu);
			if(isPublic){
				window.findViewById(R.id.tv_select).setVisibility(View.GONE);
			}else{
				window.findViewById(R.id.tv_select).setVisibility(View.VISIBLE);
			}
			window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
			TextView btnCamera = (TextView) window.findViewById(R.id.tv_save);
			TextView btnSelect = (TextView)window.findViewById(R.id.tv_select);
			btnCamera.setOnClickListener(this);
			btnSelect.setOnClickListener(this);
		} else {
			menuDialog.show();
		}
	}
	
	private void saveCurrentImage() {
		ImageSaver.getInstance().setContext(this);
		// In avatar mode the pager never gets an adapter, so its current item stays 0 and the
		// first list entry, the avatar URL, is the one saved.
		ImageSaver.getInstance().saveImageToGallery(handler,
				imgList.getImgList().get(viewPager.getCurrentItem()).getMsg());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 705 is handled; the picker's bitmap comes under the
		// "bitmap" key.
		if(resultCode == RESULT_OK && requestCode == 705){
			if(data != null){
				Bundle bundle=data.getExtras();
				Bitmap img = (Bitmap) bundle.getParcelable("bitmap");
				if (null != img) {
					LruBitmapCache cache = new LruBitmapCache(500);
					cache.display(img, userPicView);
				}
				// The new avatar is written to a fixed file name under the image folder and then
				// uploaded.
				String path = PathUtil.buildPath("/pic/image", "flisme.png");
				BitmapUtils.saveBitmap(img, Bitmap.CompressFormat.PNG, path);
				new AvatarUploader(getApplicationContext(), img).uploadAvatar();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's state and removes the theme listener registered in onCreate.
		BaseImageLoader.clearAll();
		skinManager.getSettings().removeListener(this);
	}
}
