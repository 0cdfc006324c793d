/*
 * Shows a list of sub-forums and returns the picked one to the caller as an activity result with
 * its title and fid. Tapping the title opens a dropdown popup with two actions: go back to the
 * forum list (result flag tolist) or open the theme-type screen with request code 204. The theme
 * screen's result passes straight through onPlateResult as this screen's own result, so the choice
 * reaches the caller in one step. initView must run first, since every other method uses the
 * activity and views it sets up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity.PlateThemeActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;

import java.util.List;

/**
 * 类说明
 * 版块界面的子版块列表
 *
 */
public class PlateSubActivity2 extends BaseView implements AdapterView.OnItemClickListener {

	private ListView listView = null;//展示版块的列表
	private List<HomeChildren> forums = null;//列表内容
	/**
	 * Passed on to the theme screen as its toString() text; it needs more than one entry for that
	 * screen to open.
	 */
	private List<ThreadType> themeTypes = null;//主题类型列表
	private PopupWindow plateMenuPopup = null;//下拉菜单
	private TextView plateTitleView = null;
	private LayoutInflater inflater = null;
	private String plateTitle;

	public void initView(Context context, String title, List<HomeChildren> fids, List<ThreadType> types) {

		super.attach(context);

		activity.setContentView(R.layout.plate_sub_activity);
		this.forums = fids;
		this.themeTypes = types;
		this.plateTitle = title;

		inflater = LayoutInflater.from(context);
		contentView = activity.findViewById(R.id.title_bar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		imageLeft.setOnClickListener(this);

		plateTitleView = (TextView) activity.findViewById(R.id.title_image);
		plateTitleView.setVisibility(View.VISIBLE);
		plateTitleView.setText(title);
		plateTitleView.setOnClickListener(this);

		listView = (ListView) activity.findViewById(R.id.plate_sub_list);
		listView.setOnItemClickListener(this);

		onReload();

		setForumList(fids);
	}

	/**
	 * 设置列表
	 * @param fids 内容
	 */
	public void setForumList(List<HomeChildren> fids) {
		// When the list is null or its string form is empty or "null", no adapter is set and the
		// list view stays as it was.
		if (fids != null && !"".equals(fids.toString())
				&& !"null".equals(fids.toString())) {
			PlateSublistAdapter adapter = new PlateSublistAdapter(context, fids);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 点击版块时，保存子版块信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes forums, which is the list the adapter shows when it came through
		// initView, so each row maps to its own sub-forum.
		Intent intent = new Intent();
		intent.putExtra("title", forums.get(position).getTitle());
		intent.putExtra("fid", forums.get(position).getFid());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		slideOutTransition();
	}

	/**
	 * 点击下拉菜单时，切换主题类型
	 */
	@Override
	public void onClick(View v) {
		// BaseView handles its own views first; this switch then handles the popup items and the
		// title.
		super.onClick(v);
		int id = v.getId();

		switch (id) {
		case R.id.plate_sub_forum_list://返回版块列表
			// These two ids belong only to views inside the popup, so showPopup has created
			// plateMenuPopup before either click arrives.
			plateMenuPopup.dismiss();
			// tolist tells the caller to return to the forum list instead of using a chosen forum.
			Intent intent=new Intent();
			intent.putExtra("tolist", true);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			onBackClick();
			break;
		case R.id.plate_sub_theme_list://查看主题分类
			plateMenuPopup.dismiss();

			Intent intent1 = new Intent(context, PlateThemeActivity.class);
			Bundle bundle = new Bundle();

			// Needs at least two types; with one or none a toast is shown and nothing starts.
			if(themeTypes.size()>1){
				String string = themeTypes.toString();
				intent1.putExtra("title", plateTitle);
				bundle.putString("plateTheme", string);
				intent1.putExtras(bundle);
				activity.startActivityForResult(intent1, 204);
				slideInTransition();
			}
			else {
				showShortToast(R.string.no_plate_theme);
			}
			break;
		case R.id.title_image:
			showPopup();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示下拉菜单
	 */
	private void showPopup(){
		// A new popup is inflated on every title tap, and its two items send their clicks back to
		// onClick.
		View menuView = inflater
				.inflate(R.layout.plate_sub_inside_pop_window, null);

		menuView.findViewById(R.id.plate_sub_forum_list).setOnClickListener(this);
		menuView.findViewById(R.id.plate_sub_theme_list).setOnClickListener(this);
		plateMenuPopup = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the focusable popup close on outside touches and the back
		// key.
		plateMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		plateMenuPopup.showAtLocation((View) activity.findViewById(R.id.title_bar), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				(int) context.getResources().getDimension(R.dimen.popup_padding_top));
		plateMenuPopup.update();
	}

	/**
	 * 选择主题类型的回调
	 * @param resultCode
	 * @param data
	 */
	public void onPlateResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result with request code 204 is acted on; the chosen type's data is forwarded
		// unchanged and this screen closes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 204://选择主题类型后退出界面返回结果
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				onBackClick();
				break;
			default:
				break;
			}
		}
	}

}
