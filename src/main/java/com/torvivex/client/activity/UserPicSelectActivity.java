/*
 * Lets the user pick a profile picture from a grid of local images or from the camera, crop it
 * square, and return it to the caller. A background PicListLoader thread scans one folder, builds
 * one map per image (keys "fPath" and "select") and posts them to the main thread. There they are
 * appended to picList after a fixed first entry, which PicGridAdapter draws as the camera tile.
 * Tapping the tile captures a photo (request 105); tapping an image loads it and inserts it into
 * MediaStore. Both paths end in crop request 200, whose bitmap is returned under "bitmap". The
 * send button opens PicFilesSelectActivity (request 502) to scan another folder.
 */
package com.torvivex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.BaseImageLoader;
import unnamed.BitmapCache;
import unnamed.FileTimeComparator;
import unnamed.GridSizes;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadError;
import unnamed.ImageOptions;
import unnamed.LocalImageLoader;
import unnamed.LruBitmapCache;
import unnamed.PathUtil;
import unnamed.UiUtils;

public class UserPicSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// /图片显示列表
	private GridView gridView = null;
	// 适配器
	private PicGridAdapter adapter = null;

	private TextView sendView = null;

	/**
	 * Output Uri for the camera capture; it is saved and restored with the instance state so that
	 * the 105 result can still be cropped after the activity is recreated.
	 */
	private Uri picUri;
	// 记录图片列表
	List<HashMap<String, String>> picList = new ArrayList<HashMap<String, String>>();

	/**
	 * Created on the main thread during construction, so runnables posted by PicListLoader run on
	 * the UI thread, the only place picList and the adapter are changed.
	 */
	private Handler handler = new Handler();

	/**
	 * Last image tapped. Scans mark the file with this path with select "t", and the object is
	 * written to the saved instance state.
	 */
	private AddPicItemBean selectedItem;

	// The most recently started scan; only its results are applied to the grid.
	private PicListLoader picLoader;

	private String tmpFilePath = null;

	private LocalImageLoader imageLoader = LocalImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_select);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.pic_select);
		titleView.setTextColor(Color.parseColor("#232323"));
		titleView.setVisibility(View.VISIBLE);

		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
		leftButton = (ImageView) findViewById(R.id.btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		sendView = (TextView) findViewById(R.id.send);
		sendView.setText(R.string.open_photo);
		sendView.setOnClickListener(this);
		gridView = (GridView) this.findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);

		// The empty map at index 0 stands for the camera tile. Every image therefore sits one
		// index later, and both onItemClick and getView treat position 0 specially.
		HashMap<String, String> map = new HashMap<String, String>();
		picList.add(map);
		adapter = new PicGridAdapter(this);
		gridView.setAdapter(adapter);

		// Folder remembered from an earlier scan. PicListLoader treats an empty value as "use the
		// default camera folder".
		String picUserPath = AppPrefs.getSetting(this, "pic_user_path");

		imageLoader.init(this);

		// picLoader is assigned before start so that this loader's posted result passes the
		// identity check in its run method.
		PicListLoader loader = new PicListLoader(picUserPath);
		picLoader = loader;

		loader.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.send:
			openPicSelector();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			picUri = Uri.fromFile(new File(PathUtil.buildPath(
					"/pic/image", "user_pic.jpg")));

			UiUtils.logDebug(PathUtil.buildPath("/pic/image",
					"user_pic.jpg"));

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
			// The camera writes the photo to the file behind picUri instead of returning data;
			// onActivityResult then crops that Uri for request 105.
			startActivityForResult(intent, 105);

		} else {

			HashMap<String, String> map = picList.get(position);

			selectedItem = new AddPicItemBean();
			selectedItem.setPicPath(map.get("fPath"));

			selectedItem.setAddPic(true);
			selectedItem.setPosition(0);

			editPic(selectedItem);
		}
	}

	/**
	 * A bitmap returned at once by loadBitmap is used immediately; otherwise the callback delivers
	 * it later. Either way the bitmap is inserted into MediaStore and the resulting content Uri
	 * goes to cropPic, and a null insert result ends the flow without cropping.
	 */
	private void editPic(AddPicItemBean addPicBean) {

		new LruBitmapCache(500);
		String loaderKey = addPicBean.getPicPath();
		loaderKey += "_edit_pic_pager_";

		Bitmap bmp = imageLoader.loadBitmap(this, loaderKey,
				addPicBean.getPicPath(), ImageOptions.ImageType.TYPE_1, "_upload_thumb", 1,
				0, 0, true, new ImageLoadCallback() {

					@Override
					public void onLoadComplete(Object key, String url, Bitmap bitmap) {
						String url2 = MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null);
						if (url2 != null) {
							cropPic(Uri.parse(url2));
						}

					}
				});

		if (bmp != null) {

			String url = MediaStore.Images.Media.insertImage(
					getContentResolver(), bmp, null, null);
			if (url != null) {
				cropPic(Uri.parse(url));
			}
		}

	}

	/**
	 * Requests a 1:1 crop scaled to 200x200 pixels. Because return-data is set, the crop comes
	 * back as a Bitmap in the "data" extra, which onActivityResult reads for request 200.
	 */
	private void cropPic(Uri uri) {

		Intent i = new Intent();
		i.setAction("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");

		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", 200);
		i.putExtra("outputY", 200);
		i.putExtra("return-data", true);

		startActivityForResult(i, 200);
	}

	private void openPicSelector() {
		Intent intent = new Intent(this, PicFilesSelectActivity.class);
		startActivityForResult(intent, 502);
		animateForward();
	}

	/**
	 * Resets the list to just the camera tile and starts a fresh scan. Replacing picLoader makes
	 * any earlier scan discard its result when that result arrives. A null path leaves the grid
	 * unchanged.
	 */
	private void loadPicsFrom(String path) {
		if (path != null) {
			picList.clear();
			HashMap<String, String> map = new HashMap<String, String>();
			picList.add(map);
			adapter.notifyDataSetChanged();
			PicListLoader loader = new PicListLoader(path);
			picLoader = loader;
			loader.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// selectedItem is saved here, but onRestoreInstanceState reads back only tmpFilePath and
		// picUri.
		outState.putSerializable("addPicItemListBean", selectedItem);
		outState.putString("picTmpFilePath", tmpFilePath);
		outState.putParcelable("picUri", picUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		tmpFilePath = savedInstanceState.getString("picTmpFilePath");
		picUri = savedInstanceState.getParcelable("picUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UiUtils.logDebug("resultCode=" + resultCode);
		// Request codes: 105 is the camera capture, 502 is the folder choice, and 200 is the crop
		// result. Non-OK results are ignored.
		if (resultCode == RESULT_OK
				&& requestCode == 105) {
			cropPic(picUri);
		}

		if (resultCode == RESULT_OK
				&& requestCode == 502) {
			// The folder chosen in PicFilesSelectActivity arrives under "pic_file_path" and
			// replaces the grid contents.
			String picFilePath = data.getStringExtra("pic_file_path");
			loadPicsFrom(picFilePath);
		}

		if (resultCode == RESULT_OK && requestCode == 200) {

			// The cropped bitmap is forwarded under "bitmap" with the same RESULT_OK code, and the
			// activity finishes so the caller receives it.
			final Bitmap photo = (Bitmap) data.getParcelableExtra("data");

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putParcelable("bitmap", photo);
			intent.putExtras(bundle);
			this.setResult(resultCode, intent);
			this.finish();
		}
	}

	// 图片适配器
	public class PicGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		// 本地加载
		LocalImageLoader imageLoader = LocalImageLoader.getInstance();
		// 图片缓存加载器
		BitmapCache thumbLoader = new LruBitmapCache(300);

		/**
		 * Cell edge in pixels. It is recomputed from GridSizes whenever a new cell is inflated,
		 * then used for the image and cover sizes and as the thumbnail decode size.
		 */
		private int itemSize = 0;

		@Override
		public Object getItem(int position) {
			return getItemData(position);
		}

		public PicGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.imageLoader.init(this.context);
		}

		public int getCount() {
			return picList.size();
		}

		public HashMap<String, String> getItemData(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are reused through the ViewHolder stored as the tag. Position 0 always shows
		 * add_pic with the cover and check hidden. Every other position shows the overlay
		 * according to "select", then a loading placeholder, then the thumbnail.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_select_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.check = (ImageView) convertView.findViewById(R.id.check);

				itemSize = GridSizes.getItemEdge(gridView, context, 3);
				ViewGroup.LayoutParams lparams = holder.image.getLayoutParams();
				lparams.width = itemSize;
				lparams.height = itemSize;

				ViewGroup.LayoutParams cParams = holder.cover.getLayoutParams();
				cParams.width = itemSize;
				cParams.height = itemSize;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.image.setImageResource(R.drawable.add_pic);
				holder.cover.setVisibility(View.GONE);
				holder.check.setVisibility(View.GONE);
			} else {
				HashMap<String, String> map = picList.get(position);

				if ("t".endsWith(map.get("select"))) {
					holder.cover.setVisibility(View.VISIBLE);
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.cover.setVisibility(View.GONE);
					holder.check.setVisibility(View.GONE);
				}

				holder.image.setImageResource(R.drawable.local_loading);

				String picFilePath = map.get("fPath");

				// The key includes the position and becomes the image tag, so callbacks find the
				// target view by tag. If the cell has been recycled for another position, its tag
				// differs and a late bitmap is not drawn into it.
				String key = picFilePath + "_grid_" + position;
				holder.image.setTag(key);
				String loaderKey = picFilePath + "_grid";
				Bitmap bmp = imageLoader.loadBitmap(key, loaderKey,
						picFilePath, ImageOptions.ImageType.TYPE_3, "_thumb", 1, itemSize,
						itemSize, true, new ImageLoadCallback() {
							@Override
							public void onLoadComplete(Object key, String url,
									Bitmap bitmap) {
								View loadthView = gridView.findViewWithTag(key);
								if (loadthView != null
										&& loadthView instanceof ImageView) {
									ImageView iView = (ImageView) loadthView;
									thumbLoader.display(bitmap, iView);
								}
							}

							@Override
							public void onLoadFailed(Object key, String url,
									ImageLoadError errorMsg) {
								View loadthView = gridView.findViewWithTag(key);
								if (loadthView != null
										&& loadthView instanceof ImageView) {
									ImageView iView = (ImageView) loadthView;
									thumbLoader.display(
											R.drawable.local_loading, iView);
								}
							}
						});

				// A non-null bitmap is already available and is shown now; otherwise the callback
				// draws it later.
				if (bmp != null) {
					thumbLoader.display(bmp, holder.image);
				}
			}
			return convertView;
		}
	}

	/**
	 * Scans a single folder off the main thread and posts the result. Each instance keeps its own
	 * path, so several scans can run while only the newest one is applied.
	 */
	class PicListLoader extends Thread {
		private String path = null;

		public PicListLoader(String path) {
			this.path = path;
		}

		public void run() {

			long start = System.currentTimeMillis();
			final List<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

			try {
				File filePath = null;
				// An empty path tries DCIM/Camera under external storage and falls back to
				// /Camera. A non-empty path is saved as pic_user_path for the next launch.
				if ("".equals(path)) {
					path = Environment.getExternalStorageDirectory().toString()
							+ "/DCIM/Camera";

					filePath = new File(path);
					if (!filePath.exists()) {
						path = Environment.getExternalStorageDirectory()
								.toString() + "/Camera";
						filePath = new File(path);
					}

				}else{
					AppPrefs.saveSetting(UserPicSelectActivity.this,
							"pic_user_path", path);
					filePath = new File(path);
				}

				// A missing folder returns before anything is posted, so the grid keeps only the
				// camera tile.
				if(!filePath.exists()){
					return;
				}
				List<File> files = new ArrayList<File>();

				if (filePath.isDirectory()) {
					File[] baseFiles = filePath.listFiles(imageFilter);
					for (int i = 0; i < baseFiles.length; i++) {
						files.add(baseFiles[i]);
					}

					// Order follows FileTimeComparator, so grid index i+1 shows files[i].
					Collections.sort(files, new FileTimeComparator());
					for (int i = 0; i < files.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						String picPath = files.get(i).getAbsolutePath();

						// The file whose path equals the selected item's path gets "t", which
						// makes getView show its cover and check.
						if (selectedItem == null
								|| !picPath.equals(selectedItem.getPicPath())) {
							map.put("fPath", picPath);
							map.put("select", "f");
						} else {
							map.put("fPath", picPath);
							map.put("select", "t");
						}

						loaded.add(map);
					}
				}

			} catch (Exception e) {
				// On any failure the remembered folder is cleared, so the next launch falls back
				// to the default camera folder. Maps collected before the failure are still posted
				// below.
				e.printStackTrace();
				AppPrefs.saveSetting(UserPicSelectActivity.this,
						"pic_user_path", "");
			}

			long end = System.currentTimeMillis();

			System.out.println("PicSelectActivity=>" + (end - start));

			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only the latest loader's result is applied. A scan that loadPicsFrom has
					// superseded is discarded, so old and new folders never mix in picList.
					if (picLoader != PicListLoader.this) {
						return;
					}
					// Appended after the placeholder at index 0, which loadPicsFrom or onCreate
					// put in place before the scan started.
					picList.addAll(loaded);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public final class ViewHolder {
		ImageView image;
		ImageView cover;
		ImageView check;
	}

	/**
	 * Accepts names ending in .png, .jpg or .jpeg, ignoring case. A matching file of zero length
	 * is deleted from storage and left out of the list.
	 */
	private FileFilter imageFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			boolean accept = false;
			String name = pathname.getName().toLowerCase();
			if (name.endsWith(".png") || name.endsWith(".jpg")
					|| name.endsWith(".jpeg")) {
				if (pathname.length() <= 0) {
					pathname.delete();
				} else {
					accept = true;
				}
			}
			return accept;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loaders' state when the activity is destroyed.
		BaseImageLoader.clearAll();
	}
}
