/*
 * Drives a compose-new-thread screen. initView wires the views under a given root, may start a
 * location lookup, and asks for the forum list, which arrives on themeHandler and fills themeList.
 * Picking a forum from the drop-down built from that list sets forumFid, forumTypeId and the theme
 * label. submitPost checks the inputs, copies them into postThread and hands everything to the
 * shared PostSender, whose replies come back on sendHandler as message codes. While a send is
 * pending, the editing flag and a loading overlay stop a second submit from going out.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.LocationActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThemeType;
import com.torvivex.client.config.TorvivexApplication;
import com.torvivex.client.view.MyListView;

import java.util.List;

public class PostMsgView extends EditDialogBase {
	private View rootView = null;

	private static final int LOADING_VIEW = 0;

	private static final int LOGIN_VIEW = 1;

	/**
	 * Only the click_to_refresh branch compares this, and this class never reassigns it, so it
	 * stays LOADING_VIEW.
	 */
	private int loadState = LOADING_VIEW;

	/**
	 * Created only when the location setting is "yes", so it stays null otherwise;
	 * LocationReceiver stops it after the first usable address.
	 */
	private LocationHelper mLocationHelper = null;
	private LocationReceiver mLocationReceiver = new LocationReceiver();

	private GridView picGallery = null;

	private PicGridView picGridView = null;

	private View hintView;

	private TextView refreshHint;

	private TextView loadingLayout2;

	private TextView locationTv;

	/**
	 * When true, submitPost passes null as the location; it is false only when the location
	 * setting was "yes" or LocationActivity returned "delete" as false.
	 */
	private boolean useLocation;
	private TextView themeTv;//主题帖类型

	private PopupWindow themePopupView;

	private ThemeAdapter themeAdapter;

	private PostSender postSender;

	private PostDetailDataInfo postData;
	private TextView sendTv;

	/**
	 * Set by themeHandler on both the success and failure replies, so the picker opens even after
	 * a failure; with themeList still null, ThemeAdapter.getCount then yields an empty list.
	 */
	private boolean themesLoaded = false;
	private List<HomeChildren> themeList = null;

	/**
	 * forumFid comes from setForumTheme or a pick in the theme popup, and submitPost refuses to
	 * send while it is null or empty.
	 */
	private String forumFid = null,forumTypeId= null,plateName=null;//板块ID,板块名

	private View sendLoadingView = null;

	//发帖成功时是否关闭页面
	private boolean finishOnSuccess = false;
	/**
	 * Code 4 carries the forum list in msg.obj; code 5 only marks loading as finished.
	 */
	private Handler themeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					themesLoaded = true;
					themeList = (List<HomeChildren>) msg.obj;
					break;
				case 5:
					themesLoaded = true;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives PostSender's replies, and every handled code clears the sending overlay first. The
	 * code 1 that submitPost sends while a post is pending falls to default and is ignored.
	 */
	protected Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 2:
					hideSending();
					showLongToast(R.string.send_fail);
					dismissProgressDialog();
					break;

				case 3:
					hideSending();
					break;

				case 4:
					hideSending();
					showLongToast(R.string.send_success);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					onBackClick();
					break;
				case 5:
					hideSending();
					String error = (String) msg.obj;

					if (error == null || "".equals(error)) {
						showLongToast(R.string.send_fail);
					} else {
						showLongToast(error);
					}
					break;
				case 9:
					// The title is read before clearInputs empties the field, so the detail screen
					// still gets the submitted title.
					String title = titleEdit.getText().toString();
					hideSending();
					String tid = (String) msg.obj;

					showLongToast(R.string.send_success);
					clearInputs();

					// The detail screen opens only for a non-blank thread id; otherwise the user
					// just sees the toast and the cleared form.
					if (tid != null && tid.trim().length() > 0) {
						Intent intent = new Intent(context, ThreadDetailActivity.class);
						intent.putExtra("tid", tid);
						intent.putExtra("titleName", title);
						intent.putExtra("plateName", plateName);
						activity.startActivity(intent);
						slideInTransition();
					}
					// Without finishOnSuccess the screen stays open, cleared for another post.
					if (finishOnSuccess) {
						activity.finish();
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Turns a location fix into the location label. A null fix or a null address shows an error
	 * toast and returns before stop(), so the helper keeps running for a later callback. Literal
	 * "null" pieces are cut out of the address, so "City null" becomes "City " and then "City"
	 * after trimming.
	 */
	class LocationReceiver implements BDLocationListener {

		private LocationReceiver() {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				return;
			}
			String addrStr = location.getAddrStr();

			CharSequence charSequence = null;
			if (addrStr == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (addrStr.contains("null")) {
					addrStr = addrStr.replace("null", "").trim();
				}
				charSequence = addrStr.trim();
			}

			setLocationText(charSequence);
			mLocationHelper.stop();
		}

		/**
		 * Point-of-interest callbacks are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	public void initView(Context context, View root) {
		attach(context);
		// The null-safe comparison means any value other than "yes", including a missing one,
		// leaves location off. "yes" also clears useLocation, so the address found will be sent.
		if("yes".equals(AppPrefs.getSetting(this.context, "location"))){
			useLocation = false;
			mLocationHelper = new LocationHelper(this.context, mLocationReceiver);
			mLocationHelper.start();
		}else{
			useLocation = true;
		}

		rootView = root;

		imageLeft = (ImageView) rootView.findViewById(R.id.post_back);
		// Hidden until setForumTheme makes it visible.
		imageLeft.setVisibility(View.GONE);
		imageLeft.setOnClickListener(this);

		sendTv = (TextView) rootView.findViewById(R.id.post_send_tv);
		sendTv.setOnClickListener(this);

		rootView.findViewById(R.id.post_content_voice_iv).setOnClickListener(this);

		locationTv = (TextView) rootView.findViewById(R.id.post_add_location_tv);
		// An empty string makes setLocationText show the hint instead of text.
		setLocationText("");
		locationTv.setOnClickListener(this);
		contentView = rootView.findViewById(R.id.post_title_bar);
		contentView.setOnClickListener(this);

		themeTv = (TextView) rootView.findViewById(R.id.post_theme_tv);

		rootView.findViewById(R.id.post_theme_layout).setOnClickListener(this);

		titleEdit = (EditText) rootView.findViewById(R.id.post_title_et);
		contentEdit = (EditText) rootView.findViewById(R.id.post_content_et);

		picGallery = (GridView) rootView.findViewById(R.id.post_add_pic_gallery);

		picGridView = new PicGridView();
		picGridView.init(activity, picGallery);

		sendLoadingView = rootView.findViewById(R.id.post_send_loading);
		sendLoadingView.setVisibility(View.GONE);
		sendLoadingView.setOnClickListener(this);
		// On this flag the location and voice controls are hidden and voiceHelper stays null;
		// onClick and the pause/resume methods guard against that null.
		if (TorvivexApplication.is64BitCpu) {
			locationTv.setVisibility(View.GONE);
			rootView.findViewById(R.id.post_content_voice_iv).setVisibility(View.GONE);
		} else {
			voiceHelper = new SpeechInputHelper(context, contentEdit);
		}
		ThemeResources2.getInstance(this.context).getSettings().addListener(this);
		onReload();
	}

	private SpeechInputHelper voiceHelper = null;

	@Override
	public void onReload() {
		super.onReload();
	}
	/**
	 * Calls showGiveUpDialog, which here requests the forum list. It then stores the chosen forum,
	 * so a post can be sent without opening the picker, and reveals the back button.
	 */
	public void setForumTheme(String plateName,String forumFid,String forumTypeId){
		showGiveUpDialog();
		this.forumFid = forumFid;
		this.forumTypeId = forumTypeId;
		this.plateName = plateName;
		themeTv.setText(plateName);
		imageLeft.setVisibility(View.VISIBLE);
	}
	public void showGiveUpDialog(){
		// The reply goes to themeHandler; until it arrives, tapping the theme row only shows a
		// toast.
		ForumListLoader2 loader = new ForumListLoader2(context);
		loader.loadForumList(themeHandler);
	}

	public void bindPostSender() {
		// PostSender is a shared instance, so the current context is set again each time it is
		// bound.
		postSender = PostSender.getInstance();
		postSender.setContext(context);
	}

	/**
	 * postData must already be non-null, since updateThemeType dereferences it.
	 */
	public void showPostView() {

		postSender = PostSender.getInstance();
		postSender.setContext(context);
		if (hintView != null) {
			hintView.setVisibility(View.VISIBLE);
		}

		updateThemeType();

	}

	private void updateThemeType() {
		// The first theme type becomes the default, with its id kept in the label's tag.
		if (postData.getThemetype() != null && postData.getThemetype().size() > 0) {
			themeTv.setVisibility(View.VISIBLE);
			themeTv.setOnClickListener(this);
			themeTv.setText(postData.getThemetype().get(0).getTypeName());
			themeTv.setTag(postData.getThemetype().get(0).getTypeId());
		}
	}

	public void saveState(Bundle outState) {

		// Post data and the picture grid's selections are saved under separate keys so
		// restoreState can read both back.
		outState.putSerializable("postdatainfo", postData);
		if (picGridView != null) {
			picGridView.saveState(outState);
		}
	}

	public void restoreState(Bundle savedInstanceState) {
		System.out.println("PostMsgView------onRestoreInstanceState");
		if (picGridView != null) {
			picGridView.restoreState(savedInstanceState);
		}
		postData = (PostDetailDataInfo) savedInstanceState.getSerializable("postdatainfo");
		// not showPostView(): no hint view is ever set and postData stays null, so a turned screen crashed
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The picture grid sees every result first, whatever the request code.
		picGridView.onActivityResult(requestCode, resultCode, data);

		// Request code 313 is the login started by startLoginForResult: the hints are hidden and
		// the sender is bound again.
		if (resultCode == Activity.RESULT_OK && requestCode == 313) {

			refreshHint.setVisibility(View.GONE);
			loadingLayout2.setVisibility(View.GONE);
			textRight.setVisibility(View.GONE);
			bindPostSender();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 600){
			String adress = data.getStringExtra("adress");
			useLocation = data.getBooleanExtra("delete",false);
			if (useLocation){
				setLocationText("");
			}else if (!"".equals(adress)){
				setLocationText(adress);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id picks the action here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.post_back:
				handleBack();
				break;
			case R.id.post_send_tv:
				KeyboardUtils.hideKeyboard(context, v);
				// An empty token sends the user to login with request code 101 instead of posting.
				if ("".equals(AppPrefs.getToken(context))) {
					Intent sendintent = new Intent(context,
							LoginActivity.class);
					((Activity) context).startActivityForResult(sendintent, 101);
					slideInTransition();
				} else {
					submitPost();
				}
				break;
			case R.id.post_theme_layout:
				if (themesLoaded){
					KeyboardUtils.hideKeyboard(context, v);
					showThemePopup();
				}else{
					Toast.makeText(context,"还没有获取到板块列表信息",Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.post_content_voice_iv:
				if (!TorvivexApplication.is64BitCpu) {
					voiceHelper.showPopup(rootView);
				}
				break;

			case R.id.post_add_location_tv:
				Intent intent = new Intent(context, LocationActivity.class);
				activity.startActivityForResult(intent, 600);
				slideInTransition();
				break;
			case R.id.login_hint:
				startLoginForResult(313);
				break;
			case R.id.click_to_refresh:
				// With loadState fixed at LOADING_VIEW, this branch only hides the hints and binds
				// the sender again.
				if (loadState == LOADING_VIEW) {
					refreshHint.setVisibility(View.GONE);
					loadingLayout2.setVisibility(View.GONE);
					bindPostSender();
				} else if (loadState == LOGIN_VIEW) {
					refreshHint.setVisibility(View.GONE);
					loadingLayout2.setVisibility(View.GONE);
					handleBack();
				} else {
					startLoginForResult(313);
				}
				break;
			case R.id.load_layout:
				bindPostSender();
				break;
			case R.id.post_title_bar:
				KeyboardUtils.hideKeyboard(context, v);
				break;
			case R.id.theme_type:
				showSubForumPopup();
				break;
		}
	}

	/**
	 * Paired with hideSending: editing makes submitPost refuse to send, and the disabled send
	 * button and overlay block repeat taps until a reply arrives.
	 */
	private void showSending() {
		editing = true;
		sendTv.setEnabled(false);
		sendLoadingView.setVisibility(View.VISIBLE);
	}

	private void hideSending() {
		editing = false;
		sendTv.setEnabled(true);
		sendLoadingView.setVisibility(View.GONE);
	}

	private void clearInputs() {
		titleEdit.setText("");
		contentEdit.setText("");
		picGridView.refresh();
	}

	/**
	 * Lists theme types in a popup placed just under themeTv and as wide as it. A tapped position
	 * indexes postData's theme types, so the adapter's rows must line up with that list.
	 */
	private void showSubForumPopup() {

		View view = LayoutInflater.from(context).inflate(R.layout.sub_forum_pop_win, null);
		ListView listView = (ListView) view.findViewById(R.id.sub_forum_list);
		listView.setAdapter(themeAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				themePopupView.dismiss();
				PostThemeType type = postData.getThemetype().get(position);
				themeTv.setText(type.getTypeName());
				themeTv.setTag(type.getTypeId());
			}
		});

		//不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		themePopupView = new PopupWindow(view, themeTv.getWidth(), LayoutParams.WRAP_CONTENT, true);
		themePopupView.setBackgroundDrawable(new BitmapDrawable());

		int location[] = new int[2];
		// getLocationInWindow gives the label's top-left corner; adding its height puts the
		// popup's top edge at the label's bottom.
		themeTv.getLocationInWindow(location);

		themePopupView.showAtLocation((View) activity.findViewById(R.id.post_msg_view), Gravity.TOP | Gravity.LEFT,
				location[0], location[1] + themeTv.getHeight());
		themePopupView.update();
	}

	public void submitPost() {

		if (editing) {
			sendHandler.sendEmptyMessage(1);
			return;
		}

		// The checks run in order: title, then content, then forum, and only the first failure is
		// shown. A field holding only spaces counts as filled.
		if ("".equals(titleEdit.getText().toString())) {
			showLongToast(R.string.subject_hint);
		} else if ("".equals(contentEdit.getText().toString())) {
			showLongToast(R.string.message_hint);
		} else if (forumFid == null || "".equals(forumFid) ) {
			showLongToast(R.string.choose_theme);
		} else {
			postThread.setSubject(titleEdit.getText().toString());
			postThread.setMessage(contentEdit.getText().toString());
			postThread.setFid(forumFid);
			postThread.setTypeid(forumTypeId);
			showSending();
			// The last argument is the location: null when useLocation is true, otherwise the
			// label's current text.
			if (useLocation){
				postSender.sendPost(sendHandler, postThread, postData, picGridView,picGridView.getPicsMap(),null);
			}else {
				postSender.sendPost(sendHandler, postThread, postData, picGridView,picGridView.getPicsMap(),locationTv.getText());
			}
		}
	}

	private void setLocationText(CharSequence text) {
		// A null or empty value shows the prompt hint. The underline is applied on every call,
		// whichever branch runs.
		if (text == null || "".equals(text)) {
			locationTv.setText("");
			locationTv.setHint(R.string.please_input_location);
		} else {
			locationTv.setText(text);
		}
		locationTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public void pauseVoiceInput() {
		if (voiceHelper != null) {
			voiceHelper.pause();
		}
	}

	public void resumeVoiceInput() {
		// Resuming also empties the image loader's cache before voice input restarts.
		BaseImageLoader.clearAll();
		if (voiceHelper != null) {
			voiceHelper.resume();
		}
	}

	/**
	 * Lists the forum tree and handles taps on it. Rows are indented by node depth, and only rows
	 * with node above zero show a mark and can be picked.
	 */
	class ThemeAdapter extends BaseAdapter implements OnItemClickListener{
		List<HomeChildren> themes = null;
		public ThemeAdapter(List<HomeChildren> themes){
			this.themes = themes;
		}
		@Override
		public int getCount() {
			return themes != null?themes.size():0;
		}

		@Override
		public Object getItem(int position) {

			return themes != null?themes.get(position):new Object();
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				ThemeViewHolder holder = new ThemeViewHolder();
				convertView =LayoutInflater.from(context).inflate(R.layout.post_theme_item_layout,null);
				holder.themeName = (TextView)convertView.findViewById(R.id.theme_item_name);
				holder.selectMark = (ImageView)convertView.findViewById(R.id.theme_item_select_mark);
				holder.selectMark.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			String str = "";
			ThemeViewHolder holder = (ThemeViewHolder)convertView.getTag();
			HomeChildren child = themes.get(position);
			// Once a row has been picked, its position decides the highlight. While
			// selectedThemePos is -1, a row is highlighted when both its title and fid match the
			// preset plateName and forumFid.
			if(selectedThemePos == position){
				holder.selectMark.setSelected(true);
				holder.themeName.setSelected(true);
			}else{
				holder.selectMark.setSelected(false);
				holder.themeName.setSelected(false);
			}
			if(forumFid != null && plateName != null && selectedThemePos == -1){
				if(plateName.equals(child.getTitle()) && forumFid.equals(child.getFid())){
					holder.selectMark.setSelected(true);
					holder.themeName.setSelected(true);
				}else{
					holder.selectMark.setSelected(false);
					holder.themeName.setSelected(false);
				}

			}
			//以下是添加缩进
			int node = child.getNode();
			if(node > 0){
				holder.selectMark.setVisibility(View.VISIBLE);
			}else{
				holder.selectMark.setVisibility(View.GONE);
			}
			// Depth 1 gets no indent and each further level adds eight spaces, so node 3 gets
			// sixteen.
			for (int i = 1; i < node; i++) {
				str += "        ";
			}
			String text = str + child.getTitle();
			// Leaf rows get a label prefix by type: "sub" marks a sub-forum and an empty type
			// marks a topic category. Other types, including null, show only the title. Titles are
			// passed through Html.fromHtml to strip markup.
			if(!child.isHasChild()){
				String type = child.getType();
				if("sub".equals(type)){
					Spanned sp = Html.fromHtml(child.getTitle());
					text = str+"[子版块]"+sp.toString();
				}else if("".equals(type)){
					Spanned sp = Html.fromHtml(child.getTitle());
					text = str+"[主题分类]"+sp.toString();
				}
			}
			Spanned sp = Html.fromHtml(text);
			holder.themeName.setText(sp.toString());

			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Top-level rows (node 0) are ignored. A pick stores its fid and type id, shows the
			// row's path on the label and closes the popup.
			HomeChildren child = themes.get(position);
			//进入子版块,选中主题
			if(child.getNode() > 0){
				selectedThemePos = position;
				themeTv.setText(child.getPath());
				forumFid = child.getFid();
				forumTypeId = child.getTypeid();
				themeListView.setSelection(position);
				themePopupWindow.dismiss();
			}

		}
	}
	/**PopupWindow的视图相关内容*/
	//PopupWindow的选中项
	int selectedThemePos = -1;
	PopupWindow themePopupWindow = null;
	MyListView myListView = null;
	int subIndex = 0;
	ListView themeListView = null;
	/**
	 * Built on the first call and reused afterwards, so the adapter keeps the themeList it was
	 * given then. The list height is the root height minus the theme row's bottom minus 50dp; for
	 * example, density 2, root 1600px and bottom 300px give 1600 - 300 - 100 = 1200px.
	 */
	private void showThemePopup(){
		View layout=rootView.findViewById(R.id.post_theme_layout);
		if(themePopupWindow == null){
			float height = (float)(50);
			int bottom = layout.getBottom();
			float tmp = (context.getResources().getDisplayMetrics()).density * height;
			int listheight = (int)(rootView.getHeight()-bottom-tmp);
			themePopupWindow = new PopupWindow(context);
			themePopupWindow.setWidth(layout.getWidth());
			themePopupWindow.setHeight(listheight);
			themeListView = new ListView(context);
			themeListView.setPadding(10,0,10,20);
			LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,listheight);
			themeListView.setLayoutParams(lp);
			themeListView.setDivider(new BitmapDrawable());
			themeListView.setDividerHeight(2);
			themeListView.setBackgroundResource(R.drawable.write_post_forum_theme_bg);
			ThemeAdapter adapter = new ThemeAdapter(themeList);
			themeListView.setAdapter(adapter);
			themeListView.setOnItemClickListener(adapter);
			themeListView.setSelector(R.drawable.common_list_bg_selector);
			themeListView.setDivider(context.getResources().getDrawable(R.drawable.write_post_forum_theme_div));
			themeListView.setDividerHeight(2);
			themePopupWindow.setContentView(themeListView);
			//不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
			themePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			themePopupWindow.setFocusable(true);
			themePopupWindow.setOutsideTouchable(false);

		}
		themePopupWindow.update();
		themePopupWindow.showAsDropDown(layout,0,0);
	}
	/**
	 * Caches each row's two views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ThemeViewHolder{
		public TextView themeName;
		public ImageView selectMark;
	}

}
