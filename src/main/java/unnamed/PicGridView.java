/*
 * Manages a grid of pictures picked for upload. init binds to the Activity, sizes the grid for two
 * rows of five cells and installs an AddPicAdapter over picsMap. The picker and editor screens
 * receive picListBean and return an updated list under request codes 700 and 503, which
 * onActivityResult puts in place. Upload callbacks are forwarded as messages to uploadHandler, so
 * each cell's overlay is changed on the handler's looper, found by tags made from the picture
 * path. While uploading is true, the picker and editor cannot be opened.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.PicEditActivity;
import com.torvivex.client.activity.PicSelectActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;

import java.util.HashMap;

/**
 * 上传图片gridview通用类
 *
 */
public class PicGridView extends BaseView  implements AddPicCallback,UploadListener {
	
	GridView gridView = null;
	protected AddPicAdapter adapter = null;
	/**
	 * picListBean wraps picsMap; setupAdapter and saveState link the current map into it before it
	 * is shared.
	 */
	protected AddPicItemListBean picListBean = new AddPicItemListBean();
	protected HashMap<String, AddPicItemBean> picsMap = new HashMap<String, AddPicItemBean>();
	boolean uploading = false;
	int picCount = 0;
	

	public void init(Context context, GridView gridView) {
		super.attach(context);
		
		this.gridView = gridView;
		
		// The density is truncated to an int, so at density 1.5 oneDP becomes 1.
		int oneDP = (int) context.getResources().getDisplayMetrics().density;
		
		// 每行5张图，左右各留20dp
		int gridImageWidth = (context.getResources().getDisplayMetrics().widthPixels - oneDP * 20 - oneDP * 20) / 5;
		
		// With the same numbers, the height is 3*6 + 192*2 = 402 px: two rows plus 6 dp of
		// spacing.
		this.gridView.getLayoutParams().height = oneDP * 6 + gridImageWidth * 2;
		
		setupAdapter();
	}
	
	protected void setupAdapter() {
		
		picsMap.clear();
		AddPicItemBean addPicItem = new AddPicItemBean();
		addPicItem.setAddPic(false);
		addPicItem.setPosition(-1);

		// The map is seeded with a single entry under the key "none" with position -1, so the grid
		// starts with that one item.
		picsMap.put("none", addPicItem);
		picListBean.setPicsHashMap(picsMap);
		adapter = new AddPicAdapter(context, picsMap, gridView,this);
		gridView.setAdapter(adapter);
		
	}
	
	public void refresh() {
		setupAdapter();
	}
	
	public void clearPics(){
		picsMap.clear(); //清除图片数据
		// With the adapter cleared, the next onActivityResult or restoreState builds and installs
		// a new one.
		adapter = null;
	}
	
	
	public HashMap<String, AddPicItemBean> getPicsMap() {
		return picsMap;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled the same way: result data is ignored when missing, and
		// the returned bean replaces picListBean and picsMap even when its map is empty or null;
		// only the adapter update is skipped then.
		if (resultCode == Activity.RESULT_OK && requestCode == 700 && data != null) {


			picListBean = (AddPicItemListBean) data.getExtras().getSerializable(
					"addPicItemList");
			picsMap = picListBean.getPicsHashMap();
			if (picsMap != null && !picsMap.isEmpty()) {
				if (adapter == null) {
					adapter = new AddPicAdapter(context, picsMap, gridView,
							this);
					gridView.setAdapter(adapter);
				} else {
					adapter.setData(picsMap);
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 503 && data != null) {


			picListBean = (AddPicItemListBean) data.getExtras().getSerializable(
					"addPicItemList");
			picsMap = picListBean.getPicsHashMap();
			if (picsMap != null && !picsMap.isEmpty()) {
				if (adapter == null) {
					adapter = new AddPicAdapter(context, picsMap, gridView,
							this);
					gridView.setAdapter(adapter);
				} else {
					adapter.setData(picsMap);
				}
			}
		}
	}

	protected void saveState(Bundle outState) {
		// The map is linked back into the bean before saving, so the saved bean matches what the
		// grid shows.
		picListBean.setPicsHashMap(picsMap);
		outState.putSerializable("addPicItemListBean", picListBean);
	}
	
	protected void restoreState(Bundle savedInstanceState) {
		// Reads the key written by saveState and assumes that it was saved there.
		picListBean = (AddPicItemListBean) savedInstanceState.getSerializable("addPicItemListBean");
		picsMap = picListBean.getPicsHashMap();
		if (picsMap != null && !picsMap.isEmpty()) {
			if (adapter == null) {
				adapter = new AddPicAdapter(context, picsMap, gridView, this);
				gridView.setAdapter(adapter);
			} else {
				adapter.setData(picsMap);
			}
		}
	}
	
	protected Handler uploadHandler = new  Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress, start and success (posted by onPicProgress, onPicStart and onPicSuccess)
			// all show the cell's overlay with the progress text and hide its control button.
			case 16385: {
				AddPicItemBean picItem = (AddPicItemBean) msg.obj;
				// Each cell's views are found by tag: the picture path plus a fixed suffix.
				RelativeLayout stateLayout = (RelativeLayout) gridView.findViewWithTag(picItem.getPicPath() + "upload_state_layout");
				ImageButton controlBtn = (ImageButton) gridView.findViewWithTag(picItem.getPicPath() + "upload_control");
				TextView progressText = (TextView) gridView.findViewWithTag(picItem.getPicPath() + "progress_view");
				stateLayout.setVisibility(View.VISIBLE);
				controlBtn.setVisibility(View.GONE);
				progressText.setText(picItem.getProgress());
				break;
			}
			case 16386: {
				AddPicItemBean picItem = (AddPicItemBean) msg.obj;
				RelativeLayout stateLayout = (RelativeLayout) gridView.findViewWithTag(picItem.getPicPath() + "upload_state_layout");
				ImageButton controlBtn = (ImageButton) gridView.findViewWithTag(picItem.getPicPath() + "upload_control");
				TextView progressText = (TextView) gridView.findViewWithTag(picItem.getPicPath() + "progress_view");
				stateLayout.setVisibility(View.VISIBLE);
				controlBtn.setVisibility(View.GONE);
				progressText.setText(picItem.getProgress());
				break;
			}
			case 16387: {
				AddPicItemBean picItem = (AddPicItemBean) msg.obj;
				RelativeLayout stateLayout = (RelativeLayout) gridView.findViewWithTag(picItem.getPicPath() + "upload_state_layout");
				ImageButton controlBtn = (ImageButton) gridView.findViewWithTag(picItem.getPicPath() + "upload_control");
				TextView progressText = (TextView) gridView.findViewWithTag(picItem.getPicPath() + "progress_view");
				stateLayout.setVisibility(View.VISIBLE);
				controlBtn.setVisibility(View.GONE);
				progressText.setText(picItem.getProgress());
				break;
			}
			// On failure, the overlay stays visible and the control button is shown as well.
			case 16388: {
				AddPicItemBean errorPicItem = (AddPicItemBean) msg.obj;
				RelativeLayout failStateLayout = (RelativeLayout) gridView.findViewWithTag(errorPicItem.getPicPath() + "upload_state_layout");
				ImageButton failControlBtn = (ImageButton) gridView.findViewWithTag(errorPicItem.getPicPath() + "upload_control");
				failStateLayout.setVisibility(View.VISIBLE);
				failControlBtn.setVisibility(View.VISIBLE);
				break;
			}
			// Sent by onPicFailure when no picture is given: a general send failure, shown as a
			// toast before the progress dialog closes.
			case 4195329:
				showLongToast(R.string.send_fail);
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPicProgress(AddPicItemBean addPicItem) {
		Message msg = uploadHandler
				.obtainMessage(16385, addPicItem);
		uploadHandler.sendMessage(msg);
	}

	@Override
	public void onPicStart(AddPicItemBean addPicItem) {
		Message msg = uploadHandler.obtainMessage(
				16386, addPicItem);
		uploadHandler.sendMessage(msg);
	}

	@Override
	public void onPicSuccess(AddPicItemBean addPicItem) {
		Message msg = uploadHandler.obtainMessage(
				16387, addPicItem);
		uploadHandler.sendMessage(msg);
	}


	@Override
	public void onPicFailure(AddPicItemBean addPicItem) {
		// A null item means a failure not tied to any one picture.
		if (addPicItem == null) {
			uploadHandler.sendEmptyMessage(4195329);
		} else {
			Message msg = uploadHandler.obtainMessage(
					16388, addPicItem);
			uploadHandler.sendMessage(msg);
		}

	}

	@Override
	public void onDefaultAction() {
		
	}
	
	@Override
	public void openPicSelect() {
		// Ignored while uploading, so the list cannot change during an upload.
		if (!uploading) {
			Intent picIntent = new Intent(context, PicSelectActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("addPicItemList", picListBean);
			picIntent.putExtras(data);
			activity.startActivityForResult(picIntent,700);
			slideInTransition();
		}
	}
	
	@Override
	public void openPicEdit(int position) {
		if (!uploading) {
			Intent picIntent = new Intent(context, PicEditActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("addPicItemList", picListBean);
			picIntent.putExtras(data);
			// The index of the tapped cell goes with the list so the editor knows which picture to
			// open.
			picIntent.putExtra("click_pic_position", position);
			activity.startActivityForResult(picIntent,503);
			slideInTransition();
		}
	}
}
