/*
 * Builds a community screen of up to three swipeable tabs (read, life, resource), each shown only
 * if CityUtils reports it. initView counts the visible tabs and sizes the sliding cursor from that
 * count. It then fills a ViewPager with one inflated layout per tab and records the tab ids in
 * page order in tabIds. Tab clicks go through showTab, which moves the pager and calls selectTab,
 * and page swipes reach selectTab through TabPageChangeListener. selectTab recolors the labels,
 * builds the tab's controller on the first visit and slides the cursor from the old tab's x offset
 * to the new one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import java.util.ArrayList;

/**
 * 
 * 
 * 读吧
 */
public class CommunityPage extends BaseView {
	/**
	 * 根view
	 */
	public View rootView = null;
	private View titleBar = null;
	private TextView titleText = null;
	/**
	 * TAB容器
	 */
	private ViewPager viewPager = null;
	
	/**
	 * 游标
	 */
	private ImageView cursorView = null;
	
	private TextView readTab;
	private TextView lifeTab;
	private TextView resourceTab;
	
	boolean isLoaded = false;
	PlateLoader tabLoader = null;
	private ResourceManager holder = null;
	
	View readView = null;
	ViewGroup lifeView = null;
	ViewGroup resourceView = null;
	/**
	 * 读吧controller
	 */
	CommunityReadPage readController = null;
	/**
	 * 生活controller
	 */
	PlazaActivity lifeController = null;
	/**
	 * 资源controller
	 */
	private PlazaResFragment resourceController = null;
	/**
	 * 标签数量
	 */
	private int tabCount = 0;
	/**
	 * 标签宽度
	 */
	private int tabWidth;
	/**
	 * 第一个标签起始坐标
	 */
	private int firstTabX = 0;
	/**
	 * 第二个标签起始坐标
	 */
	int secondTabX = firstTabX * 2 + tabWidth;
	/**
	 * 第三个标签起始坐标
	 */
	int thirdTabX = secondTabX * 2;
	
	/**
	 * Starts as the read tab, but updateTabVisibility overwrites it with the first shown tab in
	 * page order, so it matches the cursor's starting position at x 0.
	 */
	int selectedTabId = R.id.read;
	
	/**
	 * Tab view ids in ViewPager page order, filled by initPager; showTab and the page listener use
	 * it to convert between page positions and ids.
	 */
	ArrayList<Integer> tabIds = new ArrayList<Integer>();
	public CommunityPage() {
		
	}
	
	/**
	 * The order matters: updateTabVisibility must run before updateCursor because the cursor width
	 * divides the screen width by tabCount, and initPager must fill tabIds before showTab looks up
	 * the default tab.
	 */
	public void initView(Context context, View view) {
		attach(context);
		AppPrefs.setRequestReferer(context, "");
		rootView = view;
		titleBar = rootView.findViewById(R.id.community_title_bar);
		titleBar.setVisibility(View.GONE);
		
		titleText = (TextView) rootView.findViewById(R.id.community_title_text);
		titleText.setText(CityUtils.getCommunityTitle(this.context));
		readTab = (TextView) rootView.findViewById(R.id.read);
		readTab.setOnClickListener(this);
		lifeTab = (TextView) rootView.findViewById(R.id.life);
		lifeTab.setOnClickListener(this);
		resourceTab = (TextView) rootView.findViewById(R.id.resource);
		resourceTab.setOnClickListener(this);
		
		
		updateTabVisibility();
		
		cursorView = (ImageView) rootView.findViewById(R.id.community_cursor);
		updateCursor();
		viewPager = (ViewPager) rootView.findViewById(R.id.fling_view);
		initPager();
		
		// CityUtils gives a 0 to 2 index that is mapped to a tab view id; any other value passes
		// through unchanged and, not being in tabIds, makes showTab fall back to the first page.
		int tab = CityUtils.getDefaultTab(this.context);
		switch (tab) {
		case 0:
			tab = R.id.read;
			break;
		case 1:
			tab = R.id.life;
			break;
		case 2:
			tab = R.id.resource;
			break;
		default:
			break;
		}
		showTab(tab);
		// Registers for skin changes so onReload re-applies the title bar colors; unregisterTheme
		// removes the listener.
		skinManager.getSettings().addListener(this);
		
		onReload();
	}
	
	/**
	 * The checks run resource, life, read, so the last match wins: selectedTabId ends on read if
	 * shown, else life, else resource, which is page 0 in initPager's order. tabCount is only ever
	 * increased, so a second call would double it.
	 */
	private void updateTabVisibility() {
		if (CityUtils.hasResourceTab(context)) {
			tabCount++;
			resourceTab.setVisibility(View.VISIBLE);
			resourceTab.setText(CityUtils.getResourceTabName(context));
			selectedTabId = R.id.resource;
		}
		else
			resourceTab.setVisibility(View.GONE);
		if (CityUtils.hasLifeTab(context)) {
			tabCount++;
			lifeTab.setVisibility(View.VISIBLE);
			lifeTab.setText(CityUtils.getLifeTabName(context));
			selectedTabId = R.id.life;
		}
		else
			lifeTab.setVisibility(View.GONE);
		
		if (CityUtils.hasReadTab(context)) {
			tabCount++;
			readTab.setVisibility(View.VISIBLE);
			readTab.setText(CityUtils.getReadTabName(context));
			selectedTabId = R.id.read;
		}
		else
			readTab.setVisibility(View.GONE);
	}
	
	/**
	 * Pages are added in read, life, resource order and only for tabs that are shown, so with the
	 * life tab hidden the resource page sits at position 1. selectTab later hands these inflated
	 * views to the controllers.
	 */
	private void initPager() {
		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		if (CityUtils.hasReadTab(context)) {
			readView = layoutInflater.inflate(R.layout.plaza_view, null);
			views.add(readView);
			tabIds.add(R.id.read);
		}
		if (CityUtils.hasLifeTab(context)) {
			lifeView = (ViewGroup) layoutInflater.inflate(R.layout.community_life_layout, null);
			views.add(lifeView);
			tabIds.add(R.id.life);
		}
		if (CityUtils.hasResourceTab(context)) {
			resourceView = (ViewGroup) layoutInflater.inflate(R.layout.community_res_layout, null);
			views.add(resourceView);
			tabIds.add(R.id.resource);
		}
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	/**
	 * Example: on a 1080 px wide display, three tabs give tabWidth 360, secondTabX 360 and
	 * thirdTabX 720; two tabs give 540 and 1080.
	 */
	private void updateCursor() {
		RelativeLayout.LayoutParams para =  (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		para.width = (activity.getWindowManager().getDefaultDisplay().getWidth() / tabCount);
		cursorView.setLayoutParams(para);
		
		tabWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() / tabCount);// 得到TAB宽度
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		
		firstTabX = 0;
		secondTabX = firstTabX * 2 + tabWidth;
		thirdTabX = secondTabX * 2;
		
		// Places the cursor image at the first tab. Later moves use animations that keep their end
		// state and leave this matrix unchanged.
		Matrix matrix = new Matrix();
		matrix.postTranslate(firstTabX, 0);// 将游标图移动到第一个TAB
		cursorView.setImageMatrix(matrix);
	}
	
	/************************************************************
	 *                          事件                             
	 ***********************************************************/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.read:
			// Clicking the tab that is already selected does nothing here, but super.onClick still
			// runs for every click.
			if (selectedTabId != R.id.read) {
				showTab(R.id.read);
			}
			break;
		case R.id.life:
			if (selectedTabId != R.id.life) {
				showTab(R.id.life);
			}
			break;
		case R.id.resource:
			if (selectedTabId != R.id.resource) {
				showTab(R.id.resource);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Resets all three labels to the unselected color before highlighting one. Each controller is
	 * created, bound to its page view and told to load only on the first visit, so a tab keeps its
	 * loaded content when the user comes back to it.
	 */
	private void selectTab(int id) {
		readTab.setTextColor(context.getResources().getColor(R.color.theme_title_unselect));
		lifeTab.setTextColor(context.getResources().getColor(R.color.theme_title_unselect));
		resourceTab.setTextColor(context.getResources().getColor(R.color.theme_title_unselect));
		switch (id) {
		case R.id.read:
			readTab.setTextColor(context.getResources().getColor(R.color.theme_title_select));
			if(readController == null){
				readController = new CommunityReadPage();
				readController.initView(context, readView);
				readController.reload();
			}
			break;
		case R.id.life:
			lifeTab.setTextColor(context.getResources().getColor(R.color.theme_title_select));
			if(lifeController == null){
				lifeController = new PlazaActivity();
				lifeController.init(context,lifeView);//初始化界面
				lifeController.loadData();
			}
			break;
		case R.id.resource:
			resourceTab.setTextColor(context.getResources().getColor(R.color.theme_title_select));
			if(resourceController == null){
				resourceController = new PlazaResFragment();
				resourceController.init(context,resourceView);
				resourceController.loadResources();
			}
			break;
		default:
			break;
		}
		// Called last so that animateCursorTo still sees the previous selectedTabId, which it then
		// updates.
		animateCursorTo(id);
	}
	
	/**
	 * TranslateAnimation takes from and to X deltas relative to the cursor's laid-out position at
	 * x 0, so each case names the old tab's offset and the new one. With two tabs the resource tab
	 * is second, so its offset is secondTabX rather than thirdTabX. setFillAfter keeps the cursor
	 * at the end offset after the 300 ms run.
	 */
	private void animateCursorTo(int id) {
		if (id != selectedTabId) {
			Animation animation = null;
			switch (id) {
			case R.id.read:
				if (selectedTabId == R.id.life) {
					// 入射点Y轴坐标等于0
					animation = new TranslateAnimation(secondTabX, 0, 0, 0);
				}
				else if (selectedTabId == R.id.resource && tabCount == 3) {
					// 入射点X坐标
					animation = new TranslateAnimation(thirdTabX, 0, 0, 0);
				}
				else if (selectedTabId == R.id.resource && tabCount == 2) {
					animation = new TranslateAnimation(secondTabX, 0, 0, 0);
				}
				break;
			case R.id.life:
				if (selectedTabId == R.id.read) {
					animation = new TranslateAnimation(firstTabX, secondTabX, 0, 0);
				}
				else if (selectedTabId == R.id.resource && tabCount == 3) {
					animation = new TranslateAnimation(thirdTabX, secondTabX, 0, 0);
				}
				else if (selectedTabId == R.id.resource && tabCount == 2) {
					animation = new TranslateAnimation(secondTabX, 0, 0, 0);
				}
				break;
			case R.id.resource:
				if (selectedTabId == R.id.read && tabCount == 3) {
					animation = new TranslateAnimation(firstTabX, thirdTabX, 0, 0);
				}
				else if ((selectedTabId == R.id.life || selectedTabId == R.id.read) && tabCount == 2) {
					animation = new TranslateAnimation(firstTabX, secondTabX, 0, 0);
				}
				else if (selectedTabId == R.id.life && tabCount == 3) {
					animation = new TranslateAnimation(secondTabX, thirdTabX, 0, 0);
				}
				break;
			default:
				break;
			}
			
			// Updated before the animation starts so the next move begins from this tab's offset.
			selectedTabId = id;
			// 动画开始的点离当前View X坐标上的距离,动画结束点X坐标,动画开始的点离当前View Y坐标上的距离，动画开始点Y坐标
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorView.startAnimation(animation);
		}
	}
	
	/**
	 * Finds the page position of id in tabIds. An id that is not found leaves the position at 0,
	 * and id is then replaced by the first tab's id so the selection and the pager agree.
	 */
	private void showTab(int id) {
		int position = 0;
		for (int i = 0; i < tabIds.size(); i++) {
			if (tabIds.get(i) == id) {
				position = i;
				break;
			}
		}
		id = tabIds.get(position);
		// If ViewPager reports this change through onPageSelected, selectTab runs twice; the
		// repeat only recolors the labels because the controller already exists and selectedTabId
		// already matches.
		viewPager.setCurrentItem(position);
		selectTab(id);
	}
	
	class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int item) {
			// Maps the new page position back to a tab id so the cursor, label colors and
			// controller creation follow the swipe.
			int id = tabIds.get(item);
			selectTab(id);
		}
	}
	
	@Override
	public void onReload() {
		super.onReload();
		int backcolor=skinManager.getColor(context, "titlebar_back");
		titleBar.setBackgroundColor(backcolor);
		int textColor=skinManager.getColor(context, "titlebar_title_text");
		titleText.setTextColor(textColor);
	}
	
	public void unregisterTheme(){
		skinManager.getSettings().removeListener(this);
	}
}
