/*
 * Builds the community read screen: a ListView whose header holds up to three sections (an ad
 * gallery with dot indicator, a text snippet, and a grid of twelve horoscope icons) and whose rows
 * show subscription items. Loading runs in two stages. requestData asks AdDataManager for ads,
 * adHandler stores them and starts PlateLoader, and loadHandler passes the returned JSON text to
 * bindData. bindData rebuilds the header from scratch on each call, in the order the sections
 * appear in the JSON array. Clicks on sections, icons and gallery items go through onClick or the
 * gallery listeners to start other activities.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity.JokeActivity;
import com.torvivex.client.activity.SquareImgListActivity;
import com.torvivex.client.activity.StarFortuneActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.MJTJBean;
import com.torvivex.client.bean.MRBXBean;
import com.torvivex.client.bean.WXDYBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.view.AutoScrollGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityReadPage extends BaseView {
	private View rootView = null;
	/**
	 * Id taken from the mrbx section on the last bind and passed to JokeActivity; it stays null
	 * until such a section has been bound.
	 */
	private String jokeId = null;

	View mrbxView = null, mjtjView = null;
	TextView mrbxTextView = null, mjtjContentView = null;
	View mjtjPromptBg = null;
	TextView mjtjPromptView = null;
	TextView mjtjHintView = null;
	AutoScrollGallery mjtjGallery = null;
	TextView placeholderView = null;

	View horoscopeLayout;
	View horoscopeRow1;
	View horoscopeRow2;
	ImageView horoscopeAries = null;
	ImageView horoscopeTaurus = null;
	ImageView horoscopeGemini = null;
	ImageView horoscopeCancer = null;
	ImageView horoscopeLeo = null;
	ImageView horoscopeVirgo = null;
	ImageView horoscopeLibra = null;
	ImageView horoscopeScorpio = null;
	ImageView horoscopeSagittarius = null;
	ImageView horoscopeCapricorn = null;
	ImageView horoscopeAquarius = null;
	ImageView horoscopePisces = null;

	TextView jokeView = null;
	ListView readListView = null;
	private int screenWidth = 0;
	private float density = 1;
	/**
	 * Last parsed mjtj section, kept so openSquare can read its child ids; a later bind without
	 * that section does not clear it.
	 */
	MJTJBean mjtjBean = null;

	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	private RadioGroup pointRadioGroup;

	LayoutInflater inflater = null;
	WeiXinDyAdapter dyAdapter = null;
	LinearLayout headerLayout = null;
	View spacerView = null;
	private PreviewGalleryAdapter previewAdapter;
	/**
	 * Set by adHandler before the feed is requested; bindMjtj reads its data list, so the ad stage
	 * has to finish before any mjtj section is bound.
	 */
	private AdListBean adListBean;

	PlateLoader dataLoader = null;

	/**
	 * JSON field naming each section, and the values bindData matches it against.
	 */
	protected final String  markKey= "mark";
	protected final String mjtjKey = "mjtj";
	protected final String xzysKey = "xzys";
	protected final String mrbxKey = "mrbx";
	protected final String dyKey = "dy";

	/**
	 * Receives PlateLoader results: what 262 carries the feed as a String in obj, while 7 and 258
	 * both show the error view.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Re-enabled on every message so the loading view can be tapped again to retry;
			// onClick disables it while a request is running.
			loadingLayout.setEnabled(true);
			switch (msg.what) {
			case 7:
				showLoadError();
				break;
			case 262:
				String ddata = (String) msg.obj;
				System.out.println("-----------------ddata " + ddata);
				// Null, the literal text "null", empty text, or JSON that binds no section all
				// count as a failed load.
				if (ddata == null || ddata.equals("null") || ddata.length() == 0
						|| !bindData(ddata)) {
					showLoadError();
					break;
				}
				hideLoading();
				break;
			case 258:
				showLoadError();
				break;
			}
		}
	};

	/**
	 * Receives the ad list (what 4) and only then starts the feed load, so on this path adListBean
	 * is set before loadHandler runs.
	 */
	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				adListBean = (AdListBean) msg.obj;
				hideLoading();
				loadAds();
				break;
			}
		}
	};

	/**
	 * Must run before the other methods. It stores the context, measures the screen, and inflates
	 * the three header sections once for reuse, so later binds only detach them from headerLayout
	 * and re-add them.
	 */
	public void initView(Context context, View rootView) {
		super.attach(context);
		this.rootView = rootView;
		computeMetrics();
		loadingLayout = (LinearLayout) this.rootView
				.findViewById(R.id.plaza_load_data_view);
		progressBar = (ProgressBar) this.rootView
				.findViewById(R.id.plaza_load_data_progressBar);
		loadingText = (TextView) this.rootView
				.findViewById(R.id.plaza_load_data_textView);
		loadingLayout.setOnClickListener(this);
		loadingLayout.setEnabled(false);
		readListView = (ListView) this.rootView
				.findViewById(R.id.weixin_reads_res_listview);

		TextView footspacerView = new TextView(this.context);
		footspacerView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, 1));
		readListView.addFooterView(footspacerView);

		// All header sections stack vertically inside this one header view, so bindData can
		// reorder them without changing the list's own headers.
		headerLayout = new LinearLayout(this.context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);

		readListView.addHeaderView(headerLayout);
		inflater = LayoutInflater.from(this.context);
		mjtjView = inflater.inflate(
				R.layout.community_read_mjtj_layout, null);
		mjtjView.setOnClickListener(this);
		// Height is 60% of the screen width; for a 1080-pixel-wide screen that is 648 pixels.
		mjtjView.setLayoutParams(new AbsListView.LayoutParams(screenWidth,
				getGalleryHeight()));
		mjtjGallery = (AutoScrollGallery) mjtjView
				.findViewById(R.id.joy_pic_imageView);
		mjtjPromptBg = mjtjView.findViewById(R.id.joy_pic_prompt_bg);
		mjtjPromptView = (TextView) mjtjView.findViewById(R.id.joy_pic_prompt);
		pointRadioGroup = (RadioGroup) mjtjView.findViewById(R.id.ad_title_point);
		mjtjGallery.setFocusable(false);
		mjtjPromptView.setOnClickListener(this);

		mrbxView = inflater.inflate(R.layout.community_read_mrbx_layout, null);
		mrbxView.setOnClickListener(this);
		mrbxTextView = (TextView) mrbxView
				.findViewById(R.id.plaza_joy_content_tv);

		// Each horoscope icon is a square one sixth of the screen width, e.g. 180 by 180 pixels on
		// a 1080-pixel screen; all twelve icons share the same params object.
		int xzWidth = getItemWidth();

		LinearLayout.LayoutParams xzParams = new LinearLayout.LayoutParams(xzWidth, xzWidth);
		horoscopeLayout = inflater.inflate(R.layout.community_read_xzys_layout, null);
		horoscopeRow1 = horoscopeLayout.findViewById(R.id.horoscope_1);
		horoscopeRow2 = horoscopeLayout.findViewById(R.id.horoscope_2);

		horoscopeAries = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_aries);
		horoscopeAries.setOnClickListener(this);
		horoscopeAries.setLayoutParams(xzParams);

		horoscopeTaurus = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_taurus);
		horoscopeTaurus.setOnClickListener(this);
		horoscopeTaurus.setLayoutParams(xzParams);

		horoscopeScorpio = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_scorpio);
		horoscopeScorpio.setOnClickListener(this);
		horoscopeScorpio.setLayoutParams(xzParams);

		horoscopeAquarius = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_aquarius);
		horoscopeAquarius.setOnClickListener(this);
		horoscopeAquarius.setLayoutParams(xzParams);

		horoscopeCancer = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_cancer);
		horoscopeCancer.setOnClickListener(this);
		horoscopeCancer.setLayoutParams(xzParams);

		horoscopeCapricorn = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_capricoin);
		horoscopeCapricorn.setOnClickListener(this);
		horoscopeCapricorn.setLayoutParams(xzParams);

		horoscopeGemini = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_gemini);
		horoscopeGemini.setOnClickListener(this);
		horoscopeGemini.setLayoutParams(xzParams);

		horoscopeLeo = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_leo);
		horoscopeLeo.setOnClickListener(this);
		horoscopeLeo.setLayoutParams(xzParams);

		horoscopeLibra = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_libra);
		horoscopeLibra.setOnClickListener(this);
		horoscopeLibra.setLayoutParams(xzParams);

		horoscopePisces = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_pisces);
		horoscopePisces.setOnClickListener(this);
		horoscopePisces.setLayoutParams(xzParams);

		horoscopeSagittarius = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_sagittrius);
		horoscopeSagittarius.setOnClickListener(this);
		horoscopeSagittarius.setLayoutParams(xzParams);

		horoscopeVirgo = (ImageView) horoscopeLayout.findViewById(R.id.horoscope_virgo);
		horoscopeVirgo.setOnClickListener(this);
		horoscopeVirgo.setLayoutParams(xzParams);

		// Starts with no items; bindDynamic fills it and clearDynamic empties it on each bind.
		dyAdapter = new WeiXinDyAdapter(this.context, null, readListView);
		readListView.setAdapter(dyAdapter);

		// Registers for settings changes, then runs the base class reload hook.
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		onReload();
	}

	public void reload() {
		requestData();
	}

	/**
	 * Second load stage, called once ads have arrived; results come back to loadHandler.
	 */
	public void loadAds() {
		dataLoader = new PlateLoader(activity);
		dataLoader.loadFeed(loadHandler);
	}

	/**
	 * First load stage: ad results are delivered to adHandler, which then calls loadAds.
	 */
	public void requestData() {
		AdDataManager ad =AdDataManager.getInstance();
		ad.setContext(context);
		ad.loadAds(adHandler);
	}

	/**
	 * Rebuilds the dot indicator with one RadioButton per ad, whose id equals its index 0 to
	 * count-1. It then checks the dot for the gallery's current position modulo count; with count
	 * 0 the group is hidden instead.
	 */
	private void updateIndicator(int count) {
		pointRadioGroup.removeAllViews();
		pointRadioGroup.clearCheck();
		if (count > 0) {
			pointRadioGroup.setVisibility(RadioGroup.VISIBLE);
			for (int i = 0; i < count; i++) {
				RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.recommend_title_point, null);
				rb.setId(i);
				rb.setHeight(context.getResources().getDimensionPixelSize(R.dimen.recommend_rb_w));

				pointRadioGroup.addView(rb);
			}
			((RadioButton) pointRadioGroup.getChildAt(mjtjGallery.getSelectedItemPosition() % count)).setChecked(true);

			AdBean ad = (AdBean)previewAdapter.getItem(mjtjGallery.getSelectedItemPosition());
		} else {
			pointRadioGroup.setVisibility(RadioGroup.GONE);
		}

	}

	/**
	 * Caches display density and the screen width in pixels; getItemWidth, the spacers and the
	 * gallery adapter all size from screenWidth, so this must run first.
	 */
	private void computeMetrics() {
		density = context.getResources().getDisplayMetrics().density;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int gap = (int) (20 * density);
		screenWidth = width;
	}

	private int getItemWidth() {
		return screenWidth / 6;
	}

	/**
	 * For example, a screen width of 720 gives 432 pixels; the fraction is truncated to an int.
	 */
	private int getGalleryHeight() {
		return (int) (NetworkChecker.getScreenWidth(activity) * .6f);
	}

	/**
	 * Layout params centred horizontally inside a LinearLayout parent.
	 */
	private LinearLayout.LayoutParams createParams(int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		return params;
	}
	
	/**
	 * Returns true if at least one section was bound. It first detaches the old sections and
	 * empties the list, then dispatches each array element on its mark value; unknown marks are
	 * skipped. Any exception, such as invalid JSON or an element without a mark, ends the loop.
	 * Sections bound before it stay shown, and the result reflects them.
	 */
	public boolean bindData(String ddata) {
		boolean hasData = false;
		try {
			removeMjtjView();
			removeMrbxView();
			clearDynamic();
			removeHoroscope();
			// Also drops the spacer views made by earlier binds, which the three remove calls do
			// not reach.
			headerLayout.removeAllViews();

			JSONArray pa = new JSONArray(ddata);
			int len = pa.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = pa.getJSONObject(i);
				String mark = jo.getString(markKey);
				if (mjtjKey.equals(mark)) {
					mjtjBean = JsonUtil.fromJson(jo.toString(), MJTJBean.class);
					// Bound only when at least one of the two lists is present; otherwise the
					// section is skipped and does not count as data.
					if (mjtjBean != null && (mjtjBean.getJiong() != null || mjtjBean.getMeng() != null)) {
						bindMjtj(mjtjBean);
						hasData = true;
					}
				} else if (mrbxKey.equals(mark)) {
					MRBXBean obj = JsonUtil.fromJson(
							jo.toString(), MRBXBean.class);
					if (obj != null && obj.getMrbx() != null) {
						jokeId = obj.getId();
						bindMrbx(obj);
						hasData = true;
					}
				} else if (xzysKey.equals(mark)) {
					// The horoscope grid needs nothing from the element; the mark alone adds it.
					bindHoroscope();
					hasData = true;
				} else if (dyKey.equals(mark)) {
					WXDYBean obj = JsonUtil.fromJson(jo.toString(), WXDYBean.class);
					if (obj != null) {
						List<WeiXinDyItem> items = obj.getChilds();
						List<WeiXinDyItem>  childs = new ArrayList<WeiXinDyItem>();
						// The read flag is recomputed on every bind, keyed by mark plus article id
						// as the article's click stores it.
						for (int j = 0; items != null && j < items.size(); j++) {
							WeiXinDyItem item = items.get(j);
							// For example, mark "dy" and id "42" give the key "dy42".
							String cacheNewsKey = item.getMark() + item.getContent().getId();
							// an item already in the cache counts as read
							if (CacheStore.getCache(context, cacheNewsKey) != null)
								item.getContent().setIsRead(true);
							else
								item.getContent().setIsRead(false);
							childs.add(item);
						}
						if (items != null)
							obj.setChilds(childs);
						bindDynamic(obj);
						hasData = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasData;
	}

	private void bindMjtj(MJTJBean bean) {
		// With an empty ad list the gallery is hidden and the section is not added, yet bindData
		// still counts it as data.
		if(adListBean.getData().size()>0){
		headerLayout.addView(mjtjView);
		mjtjGallery.getLayoutParams().height =  (int) (NetworkChecker.getScreenWidth(activity) * .6f);
		mjtjGallery.setVisibility(View.VISIBLE);
		previewAdapter = new PreviewGalleryAdapter(adListBean.getData());
		mjtjGallery.setAdapter(previewAdapter);
		updateIndicator(adListBean.getData().size());
		// Without meng entries the prompt keeps whatever text it last had.
		if (bean.getMeng() != null && bean.getMeng().size() > 0)
			mjtjPromptView.setText(bean.getMeng().get(0).getTitle());
		mjtjPromptView.setVisibility(View.VISIBLE);
		mjtjGallery.setOnItemSelectedListener(previewAdapter);
		mjtjGallery.setOnItemClickListener(itemClickListener);
		mjtjGallery.setFocusable(true);
		}else{
			mjtjGallery.setVisibility(View.GONE);
		}

	}

	private void removeMjtjView() {
		headerLayout.removeView(mjtjView);
	}

	private void bindMrbx(MRBXBean bean) {
		mrbxTextView.setText(Html.fromHtml(bean.getMrbx().getContent()));
		// A 10dp spacer separates this section from any section already in the header; a section
		// added first gets none.
		if (headerLayout.getChildCount() > 0) {
			View vs = new View(context);
			vs.setLayoutParams(createParams(screenWidth, (int) (10 * density)));
			headerLayout.addView(vs);
		}
		headerLayout.addView(mrbxView);
	}

	private void removeMrbxView() {
		headerLayout.removeView(mrbxView);
	}

	private void bindHoroscope() {
		if (headerLayout.getChildCount() > 0) {
			View vs = new View(context);
			vs.setLayoutParams(createParams(screenWidth, (int) (10 * density)));
			headerLayout.addView(vs);
		}
		headerLayout.addView(horoscopeLayout);
	}

	private void removeHoroscope() {
		headerLayout.removeView(horoscopeLayout);
	}

	/**
	 * A null child list leaves the adapter empty, as clearDynamic set it at the start of the bind.
	 */
	private void bindDynamic(WXDYBean obj) {
		if (obj.getChilds() != null) {
			dyAdapter.setItems(obj.getChilds());
		}
	}

	private void clearDynamic() {
		dyAdapter.setItems(null);
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	@Override
	public void onClick(View v) {
		// Handles every view registered with this listener; the base class onClick runs after the
		// switch in all cases.
		switch (v.getId()) {
		// Tapping the error view retries the whole two-stage load and disables the view until
		// loadHandler re-enables it.
		case R.id.plaza_load_data_view:
			reload();
			showLoading();
			loadingLayout.setEnabled(false);
			break;
		case R.id.plaza_joy_pic_layout:
		case R.id.joy_pic_prompt:
			openSquare();
			break;
		case R.id.plaza_joy_text_layout:
			Intent mIntent = new Intent(context, JokeActivity.class);
			mIntent.putExtra("jokeId", jokeId);
			activity.startActivity(mIntent);
			slideInTransition();
			break;
		// Icons map to indices 0 to 11 in order from aries to pisces, passed on as startId.
		case R.id.horoscope_aries:
			openHoroscope(0);
			break;
		case R.id.horoscope_taurus:
			openHoroscope(1);
			break;
		case R.id.horoscope_gemini:
			openHoroscope(2);
			break;
		case R.id.horoscope_cancer:
			openHoroscope(3);
			break;
		case R.id.horoscope_leo:
			openHoroscope(4);
			break;
		case R.id.horoscope_virgo:
			openHoroscope(5);
			break;
		case R.id.horoscope_libra:
			openHoroscope(6);
			break;
		case R.id.horoscope_scorpio:
			openHoroscope(7);
			break;
		case R.id.horoscope_sagittrius:
			openHoroscope(8);
			break;
		case R.id.horoscope_capricoin:
			openHoroscope(9);
			break;
		case R.id.horoscope_aquarius:
			openHoroscope(10);
			break;
		case R.id.horoscope_pisces:
			openHoroscope(11);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	public void openHoroscope(int mIndex) {
		Intent itImgRes = new Intent(context, StarFortuneActivity.class);
		itImgRes.putExtra("startId", mIndex);
		activity.startActivity(itImgRes);
		slideInTransition();
	}

	/**
	 * Does nothing unless an mjtj section has been parsed and it has children; each child adds an
	 * extra named by its mark plus "_id" that holds its id.
	 */
	private void openSquare() {
		if (mjtjBean != null) {
			Intent intent = new Intent(context, SquareImgListActivity.class);
			List<MJTJBean.ItemBean> childs = mjtjBean.getChilds();
			if (childs != null && childs.size() > 0) {
				for (MJTJBean.ItemBean ex : childs)
					intent.putExtra(ex.getMark() + "_id",
							ex.getId());
				// Gallery position modulo 2, so always 0 or 1; e.g. position 7 gives 1.
				intent.putExtra("optionId",
						mjtjGallery.getSelectedItemPosition() % 2);
				activity.startActivity(intent);
				slideInTransition();
			}
		}
	}

	/**
	 * Feeds the ad gallery and keeps the indicator dots and prompt text in step with the
	 * selection.
	 */
	class PreviewGalleryAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{
		List<AdBean> ads = null;
		class ViewHolder {
			ImageView image;
		}
		int galleryWidth = 0;

		public PreviewGalleryAdapter(List<AdBean> ads) {
			this.ads = ads;
			// Used as the height of each gallery cell: three fifths of the screen width, e.g. 648
			// on a 1080-pixel screen.
			galleryWidth = (int) (screenWidth * 3.0F / 5.0F); 
		}

		// effectively endless so the gallery can scroll in a loop
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public int getAdCount() {
			return ads == null ? 0 :ads.size();
		}

		public Object getItem(int position) {
			// Wraps the endless position onto the ad list: with 3 ads, position 7 maps to index 1;
			// returns null when there are no ads.
			return getAdCount() == 0 ? null : ads.get( position % ads.size());
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.plaza_mjtj_preview_layout, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth,galleryWidth));
				holder.image = (ImageView) convertView.findViewById(R.id.mjtj_preview_imageView1);
				holder.image.setLayoutParams(createParams(screenWidth, galleryWidth));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view is reset to the placeholder and untagged first, so its old image
			// does not show while the new one is missing or still loading.
			holder.image.setImageResource(R.drawable.ad_53);
			holder.image.setTag(null);

			if (ads.size() != 0) {
				String url = ads.get(position % ads.size()).getImgUrl();

				if (url != null && url.length() > 0) {
					// The tag pairs url and position, so two cells showing the same ad get
					// different tags.
					String key = url + "_" + position;
					holder.image.setTag(key);
					Bitmap bitmap = imageLoader.loadBitmapByUrl(key, url,
																ImageOptions.ImageType.TYPE_1, "_mjtj", 0, 0, true,
																new ImageLoadCallback() {

						@Override
						public void onLoadComplete(Object data, String path,
										Bitmap bitmap) {
							// Looks the view up by tag because the original view may have been
							// recycled for another position; if no view carries that tag now, the
							// bitmap is dropped.
							ImageView imageView = (ImageView) mjtjGallery
									.findViewWithTag(data);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
					// A non-null return is shown at once; otherwise the image is left to the
					// callback.
					if (bitmap != null) {
						holder.image.setImageBitmap(bitmap);
					}
				}

			}
			return convertView;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Guards the modulo below against division by zero when there are no ads.
			if(previewAdapter.getAdCount()==0)
				return;
			((RadioButton) pointRadioGroup.getChildAt(mjtjGallery.getSelectedItemPosition() %  previewAdapter.getAdCount())).setChecked(true);
			// The prompt shows the selected ad's title, replacing the meng title set in bindMjtj.
			mjtjPromptView.setText(ads.get(position % ads.size()).getAdTitle());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * Opens the clicked ad's web link, first in the stock browser component; if starting that
	 * throws, it falls back to a plain VIEW intent that lets the system choose.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AdBean ad = (AdBean)previewAdapter.getItem(position);
			Uri uri=null;
			try {
					// If parsing throws, uri stays null and the click is ignored.
					uri =  Uri.parse(ad.getWebUrl()); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (uri == null)
				return;
			Intent it = new Intent("android.intent.action.VIEW",uri); 
			try {
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				context.startActivity(it);
				slideInTransition();
			} catch (Exception e) {
				Intent i= new Intent("android.intent.action.VIEW",uri); 
				try {
					context.startActivity(i);
					slideInTransition();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	};
}
