/*
 * Lets the user pick up to nine local pictures from a grid, take a new photo, or switch to another
 * folder. The selection travels in an AddPicItemListBean extra named "addPicItemList". onCreate
 * reads its map, onItemClick adds or removes entries and renumbers positions, and the bean is
 * written back before each return to the caller or hand-off to PicEditActivity. A PicScanThread
 * fills displayItems off the UI thread and posts the rows back through the handler;
 * displayItems[0] is an empty map that getView and onItemClick treat as the camera cell. Camera
 * (501), folder (502) and edit (503) results come back through onActivityResult.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import unnamed.NetworkChecker;
import unnamed.PhotoFileManager;
import unnamed.PicFileLoader;

public class PicSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView gridView = null;
	private PicGridAdapter adapter = null;
	private Button completeButton = null;
	private Button countButton = null;

	private TextView openPhotoView = null;

	/**
	 * Grid rows, each a map with "fPath" and a "select" flag of "t" or "f"; index 0 is the empty
	 * camera-cell map, and rows are added only from UI-thread code.
	 */
	List<HashMap<String, String>> displayItems = new ArrayList<HashMap<String, String>>();

	protected AddPicItemListBean picItemListBean = new AddPicItemListBean();

	private Handler handler = new Handler();

	/**
	 * Selected pictures keyed by file path; the count shown is the map size minus one, so with one
	 * entry the button reads 0 and is disabled.
	 */
	private HashMap<String, AddPicItemBean> selectedPics;

	/**
	 * The file the camera is told to write its photo to; it is saved and restored with the
	 * instance state so the 501 result can still find it after the activity is recreated.
	 */
	private String tmpFilePath = null;

	// The most recently started scan; only its results are applied to the grid.
	private PicScanThread picScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_select);

		titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText(R.string.pic_select);
		titleView.setTextColor(Color.parseColor("#232323"));
		titleView.setVisibility(View.VISIBLE);

		leftButton = (ImageView) this.findViewById(R.id.btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		openPhotoView = (TextView) this.findViewById(R.id.send);
		openPhotoView.setText(R.string.open_photo);
		openPhotoView.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);

		completeButton = (Button) findViewById(R.id.complete);
		completeButton.setOnClickListener(this);
		
		countButton = (Button) findViewById(R.id.count);
		countButton.setOnClickListener(this);

		// The caller must supply the "addPicItemList" extra; a missing bundle or bean makes this
		// code throw.
		Bundle bundle = this.getIntent().getExtras();
		picItemListBean = (AddPicItemListBean) bundle
				.getSerializable("addPicItemList");
		selectedPics = picItemListBean.getPicsHashMap();

		String countText = "下一步（" + (selectedPics.size()-1) + "）";
		countButton.setText(countText);

		if (selectedPics.size()-1 == 0) {
			countButton.setEnabled(false);
		} else {
			countButton.setEnabled(true);
		}

		// first grid cell is the camera entry
		HashMap<String, String> map = new HashMap<String, String>();
		displayItems.add(map);
		adapter = new PicGridAdapter(this);
		gridView.setAdapter(adapter);
		// The last folder chosen is stored under "pic_path"; an empty value makes the scan fall
		// back to the camera folders.
		String picPath = AppPrefs.getSetting(PicSelectActivity.this, "pic_path");
		// The scan collects rows on its own thread and appends them and refreshes the grid
		// through the handler when it ends.
		picScan = new PicScanThread(picPath);
		picScan.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		// Returns the current selection to the caller without opening the editor.
		case R.id.complete: {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			picItemListBean.setPicsHashMap(selectedPics);
			bundle.putSerializable("addPicItemList", picItemListBean);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			animateBack();
			break;
		}
			
		// Hands the selection to PicEditActivity starting at its first picture; the editor's
		// result under 503 is passed straight back to this activity's caller.
		case R.id.count: {
			Intent intent1 = new Intent(this, PicEditActivity.class);
			Bundle bundle1 = new Bundle();
			picItemListBean.setPicsHashMap(selectedPics);
			bundle1.putSerializable("addPicItemList", picItemListBean);
			intent1.putExtras(bundle1);
			intent1.putExtra("click_pic_position", 0);
			startActivityForResult(intent1, 503);
			animateForward();
			break;
		}
		case R.id.send:
			openPicFileSelector();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over displayItems; thumbnails load through LocalImageLoader and are put on screen
	 * through an LruBitmapCache built with 300.
	 */
	public class PicGridAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater = null;

		LocalImageLoader imageLoader = LocalImageLoader.getInstance();
		BitmapCache memoryCache = new LruBitmapCache(300);
		private int itemSize = 0;

		public PicGridAdapter(Context mContext) {
			this.context = mContext;
			this.inflater = LayoutInflater.from(mContext);
			imageLoader.init(context);
		}

		@Override
		public int getCount() {
			return displayItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getMapItem(position);
		}

		public HashMap<String, String> getMapItem(int position) {
			return displayItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			PicViewHolder holder = null;
			// Only freshly inflated cells get their edge computed and their image and cover sized
			// to a square, so a recycled cell keeps the size it was given when inflated.
			if (convertView == null) {
				holder = new PicViewHolder();
				convertView = inflater.inflate(R.layout.pic_select_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img);

				holder.coverView = (ImageView) convertView
						.findViewById(R.id.cover);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.check);
				itemSize = GridSizes.getItemEdge(gridView, context, 3);
				ViewGroup.LayoutParams imageParams = holder.imageView
						.getLayoutParams();
				imageParams.width = itemSize;
				imageParams.height = itemSize;
				ViewGroup.LayoutParams coverParams = holder.coverView
						.getLayoutParams();
				coverParams.width = itemSize;
				coverParams.height = itemSize;
				convertView.setTag(holder);
			} else {
				holder = (PicViewHolder) convertView.getTag();
			}

			// Position 0 always shows the add-picture image with both overlays hidden.
			if (position == 0) {
				holder.imageView.setImageResource(R.drawable.add_pic);
				holder.coverView.setVisibility(View.GONE);
				holder.checkView.setVisibility(View.GONE);
			} else {
				HashMap<String, String> map = displayItems.get(position);
				// A "t" flag shows the cover and check overlays and an "f" flag hides them; both
				// branches set visibility because the view may be recycled from a cell in the
				// other state.
				if ("t".endsWith(map.get("select"))) {
					holder.coverView.setVisibility(View.VISIBLE);
					holder.checkView.setVisibility(View.VISIBLE);
				} else {
					holder.coverView.setVisibility(View.GONE);
					holder.checkView.setVisibility(View.GONE);
				}
				
				// The placeholder goes on first so a recycled cell does not show its previous
				// picture while the new one loads.
				holder.imageView.setImageResource(R.drawable.local_loading);

				String fPath = map.get("fPath");
				// The tag includes the position, so a load callback finds its ImageView only if
				// that cell still shows this path at this position; callbacks for recycled cells
				// find nothing and do nothing.
				String imgKey = fPath + "_grid_" + position;
				holder.imageView.setTag(imgKey);

				String key = fPath+"_grid";
						
				// A non-null return is displayed right away below; the callbacks look the cell up
				// by tag when a load finishes.
				Bitmap bmp = imageLoader.loadBitmap(imgKey, key, fPath,
						ImageOptions.ImageType.TYPE_3, "_thumb", 1, itemSize, itemSize, true,
						new ImageLoadCallback() {

							@Override
							public void onLoadComplete(Object objectKey,
									String url, Bitmap bitmap) {
								View view = gridView.findViewWithTag(objectKey);
								if (view != null && (view instanceof ImageView)) {
									ImageView imageView = (ImageView) view;
									memoryCache.display(bitmap, imageView);
								}
							}

							@Override
							public void onLoadFailed(Object objectKey,
									String url, ImageLoadError error) {
								View view = gridView.findViewWithTag(objectKey);
								if (view != null && (view instanceof ImageView)) {
									ImageView imageView = (ImageView) view;
									memoryCache.display(
											R.drawable.local_loading, imageView);
								}
							}
						});

				if (bmp != null) {
					memoryCache.display(bmp, holder.imageView);
				}
			}

			return convertView;
		}
	}

	public final class PicViewHolder {
		ImageView imageView;
		ImageView coverView;
		ImageView checkView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The camera cell opens the camera instead of toggling a selection.
		if (position == 0) {
			openCamera();
		} else {

			HashMap<String, String> map = displayItems.get(position);
			// The overlays are toggled on the tapped view directly, and the row's flag is updated
			// so that getView redraws the cell the same way later.
			ImageView coverView = (ImageView) view.findViewById(R.id.cover);
			ImageView checkView = (ImageView) view.findViewById(R.id.check);
			String selectStr = map.get("select");
			String fPath = map.get("fPath");
			if ("t".endsWith(selectStr)) {
				map.put("select", "f");
				coverView.setVisibility(View.GONE);
				checkView.setVisibility(View.GONE);
				
				// drop the deselected picture and close the gap in positions
				HashMap<String, AddPicItemBean> displayPicItems = new HashMap<String, AddPicItemBean>();
				// Rebuilds the map without the tapped picture and shifts every later position down
				// by one; with positions 0, 1 and 2, removing 1 leaves 0 and 1. Any entry whose
				// position equals the removed one is dropped.
				int rPosition = selectedPics.get(fPath).getPosition();
				for (Map.Entry<String, AddPicItemBean> entry : selectedPics.entrySet()) {
					String key = entry.getKey();
					AddPicItemBean item = selectedPics.get(key);
					int pos = item.getPosition();
					if(pos < rPosition){
						displayPicItems.put(key, item);
					}else if(pos > rPosition){
						pos--;
						item.setPosition(pos);
						displayPicItems.put(key, item);
					}
				}
				selectedPics.clear();
				selectedPics = displayPicItems;
			} else {
				// Nine pictures is the cap: at size 10 the count is 9, and a further tap only
				// shows a toast.
				if((selectedPics.size()-1) >= 9){
					showLongToast(R.string.max_pic_select);
					return ;
				}
				map.put("select", "t");
				coverView.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.VISIBLE);
				AddPicItemBean itemBean = new AddPicItemBean();
				itemBean.setPicPath(fPath);
				itemBean.setAddPic(true);
				// The new picture takes the next position: with two entries (count 1) it gets
				// position 1, and the count becomes 2 after the put.
				itemBean.setPosition(selectedPics.size()-1);
				selectedPics.put(fPath, itemBean);
			}

			if ((selectedPics.size()-1) == 0) {
				countButton.setEnabled(false);
			} else {
				countButton.setEnabled(true);
			}

			String countText = "下一步（" + (selectedPics.size()-1) + "）";
			countButton.setText(countText);
		}
	}

	protected void openCamera() {
		// Without mounted storage there is nowhere to write the photo, so the camera is not
		// started.
		if (!NetworkChecker.isStorageMounted()) {
			showLongToast(R.string.no_sdcard);
			return;
		}

		PhotoFileManager pfm = PhotoFileManager.getInstance();
		File tmpFile = pfm.createTempPhotoFile(PicSelectActivity.this);

		if(tmpFile == null){
			showLongToast(R.string.no_sdcard);
		}else{
			// The photo file is named after the temp file plus ".jpeg"; if either file creation
			// returns null, the no-storage toast is shown.
			File termFile = pfm.createPhotoFile(tmpFile.getName()+".jpeg");
			if(termFile == null){
				showLongToast(R.string.no_sdcard);
			}else{
				tmpFilePath = termFile.getPath();
				Intent intent= new Intent("android.media.action.IMAGE_CAPTURE"); 
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full photo to termFile; tmpFilePath
				// holds that path for the 501 result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(termFile));
				startActivityForResult(intent, 501);
			}
		}
	}

	private void openPicFileSelector() {
		Intent intent = new Intent(PicSelectActivity.this,
				PicFilesSelectActivity.class);
		// Request 502; the folder picked there comes back as "pic_file_path" and triggers
		// reloadPics.
		startActivityForResult(intent, 502);
		animateForward();
	}

	/**
	 * Scans one folder on its own thread and builds rows in a private list, so displayItems
	 * changes only on the UI thread after the scan ends.
	 */
	class PicScanThread extends Thread {
		private String dirPath = null;

		public PicScanThread(String dirPath) {
			this.dirPath = dirPath;
		}

		public void run() {

			long startTime = System.currentTimeMillis();
			final List<HashMap<String, String>> newItems = new ArrayList<HashMap<String, String>>();

			try {
				File file = null;
				// An empty path tries DCIM/Camera on external storage and then /Camera; a
				// non-empty path is saved back as the remembered folder.
				if ("".equals(dirPath)) {
					dirPath = Environment.getExternalStorageDirectory()
							.toString() + "/DCIM/Camera";
					file = new File(dirPath);
					if (!file.exists()) {
						dirPath = Environment.getExternalStorageDirectory()
								.toString() + "/Camera";
						file = new File(dirPath);
					}
				} else {
					AppPrefs.saveSetting(PicSelectActivity.this, "pic_path", dirPath);
					file = new File(dirPath);
				}

				// A missing folder returns before the post at the end, so the grid keeps only the
				// camera cell.
				if (!file.exists()) {
					return ;
				}
				List<File> imgFileList = new ArrayList<File>();

				if (file.isDirectory()) {
					File[] result = file.listFiles(imageFilter);
					for (int i = 0; i < result.length; i++) {
						imgFileList.add(result[i]);
					}

					// Files are sorted with FileTimeComparator before rows are made, so the grid
					// order follows that comparator.
					Collections.sort(imgFileList, new FileTimeComparator());
					for (int i = 0; i < imgFileList.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						String filePath = imgFileList.get(i).getAbsolutePath();
						// Pictures already in the selection start with the "t" flag so they appear
						// checked.
						AddPicItemBean item = selectedPics.get(filePath);
						if(item == null){
							map.put("fPath", filePath);
							map.put("select", "f");
						}else{
							map.put("fPath", filePath);
							map.put("select", "t");
						}
						newItems.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				// Any failure clears the remembered folder, so the next opening falls back to the
				// camera folders.
				AppPrefs.saveSetting(PicSelectActivity.this, "pic_path", "");
			}

			long endTime = System.currentTimeMillis();
			System.out.println("PicSelectActivity=>"
					+ (endTime - startTime));
			
			// Runs on the UI thread through the handler; a scan replaced by reloadPics in the
			// meantime sees picScan changed and drops its rows, so an older folder's rows never
			// land after a newer one's.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (picScan != PicScanThread.this) {
						return;
					}
					displayItems.addAll(newItems);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// accepts image files; empty ones are deleted
	private FileFilter imageFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			boolean result = false;

			// Extensions are compared in lower case, so "IMG.JPG" passes.
			String name = pathname.getName().toLowerCase();
			if (name.endsWith(".png") || name.endsWith(".jpg")
					|| name.endsWith(".jpeg") ) {
				if (pathname.length() <= 0) {
					pathname.delete();
				} else {
					result = true;
				}
			}
			return result;
		}
	};

	private void reloadPics(String dirPath) {

		// A null path, as from a result without the extra, leaves the grid untouched.
		if (dirPath != null) {

			// Resets the grid to just the camera cell before the new scan, which supersedes any
			// scan still running.
			displayItems.clear();
			HashMap<String, String> map = new HashMap<String, String>();
			displayItems.add(map);
			adapter.notifyDataSetChanged();
			picScan = new PicScanThread(dirPath);
			picScan.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		picItemListBean.setPicsHashMap(selectedPics);

		// Saved under "addPicItemListBean", a different key from the intent extra;
		// onRestoreInstanceState reads back the same key.
		outState.putSerializable("addPicItemListBean", picItemListBean);

		outState.putString("picTmpFilePath", tmpFilePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		picItemListBean = (AddPicItemListBean) savedInstanceState
				.getSerializable("addPicItemListBean");
		selectedPics = picItemListBean.getPicsHashMap();

		tmpFilePath = savedInstanceState.getString("picTmpFilePath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera result: the new photo is added at the next position and the selection goes
		// straight back to the caller without passing through the editor.
		if (resultCode == RESULT_OK
				&& requestCode == 501) {
			PicFileLoader.getInstance().fetchPicFile(getApplicationContext());
			
			Intent intent = new Intent();
			AddPicItemBean itemBean = new AddPicItemBean();
			itemBean.setPicPath(tmpFilePath);
			itemBean.setAddPic(true);
			itemBean.setPosition(selectedPics.size()-1);
			selectedPics.put(tmpFilePath, itemBean);
			picItemListBean.setPicsHashMap(selectedPics);
			Bundle bundle = new Bundle();
			bundle.putSerializable("addPicItemList", picItemListBean);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			animateBack();
		} else if (resultCode == RESULT_OK
				&& requestCode == 503) {
			// The editor's own result data is returned unchanged.
			setResult(RESULT_OK, data);
			finish();
			animateBack();
		} else if (resultCode == RESULT_OK
				&& requestCode == 502) {
			String picFilePath = data.getStringExtra("pic_file_path");
			reloadPics(picFilePath);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseImageLoader.clearAll();
	}
}
