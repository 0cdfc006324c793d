package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.NoticeNumBean;

import java.util.List;

/**
 * Home screen with four bottom tabs: focus, forum, community and me. Their pages are stacked in
 * one FrameLayout, and each is created the first time its tab is selected.
 */
public class MainPage extends BaseView {

    private LayoutInflater inflater;
    private ViewGroup rootView;
    private List<View> views = null;
    private FrameLayout contentLayout = null;
    private CommunityPage communityPage;
    private FocusPageController focusPage;
    private TextView footFocus;
    private TextView footForum;
    private TextView footCommunity;
    private TextView footMe;
    private View focusView;
    private View forumView;
    private View communityView;
    private View meView = null;
    private ImageView redDot = null;
    private NoticeNumBean noticeNum = null;
    private ForumListFragment forumPage = null;
    private PersonCenterView mePage = null;
    private PostMsgView postView = null;
    private int currentTab = -1;

    private PersonCenterView.LoginStateListener meListener = new PersonCenterView.LoginStateListener() {

        @Override
        public void onMessageTipChanged(boolean isLogin) {
            updateRedDot(isLogin);
        }
    };

    /**
     * Attaches at construction so context and activity are ready before initViews.
     */
    public MainPage(Context c) {
        super();
        super.attach(c);
    }

    public void initViews() {
        inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(R.layout.torvivex_main_viewpager, null);
        activity.setContentView(rootView);
        redDot = (ImageView) rootView.findViewById(R.id.imageView1);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.main_content_layout);
        footFocus = (TextView) rootView.findViewById(R.id.main_foot_bar_focus);
        footFocus.setOnClickListener(this);
        footForum = (TextView) rootView.findViewById(R.id.main_foot_bar_forum);
        footForum.setOnClickListener(this);
        footCommunity = (TextView) rootView.findViewById(R.id.main_foot_bar_community);
        footCommunity.setOnClickListener(this);
        footMe = (TextView) rootView.findViewById(R.id.main_foot_bar_me);
        footMe.setOnClickListener(this);

        if(AppConfig.tipsEnabled){
            String showTips = AppPrefs.getDefaultSetting(activity, "showTips");
            // The tips overlay keeps showing until the user taps btn_known, which saves showTips
            // as "1".
            if(!"1".equals(showTips)){
                View tipsBg = rootView.findViewById(R.id.tips_bg);
                tipsBg.setVisibility(View.VISIBLE);
                ((Button)rootView.findViewById(R.id.btn_known)).setOnClickListener(this);

                tipsBg.setOnTouchListener(new View.OnTouchListener() { //拦截提示层下的触摸事件

                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        return true;
                    }
                });
            }
        }



        // The page views must exist before selectTab, which changes their visibility.
        addPageViews();

        int tab = CityUtils.getDefaultTab(context);
        selectTab(tab);
        ThemeResources2.getInstance(context).getSettings().addListener(this);
        onReload();
    }




    /**
     * The dot here follows the unread IM count only; notice counts are not considered.
     */
    public void refreshRedDot(){


        int imCount = ImManager.getUnreadCount();
        if (imCount > 0) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        if (mePage != null) {
            mePage.refreshIm();
        }
        if (focusPage != null) {
            focusPage.onHide();
        }
    }

    private void addPageViews() {
        // -1, -1 is MATCH_PARENT in both directions. Every page fills the content area, so only
        // visibility decides which one shows.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        focusView = inflater.inflate(R.layout.main_focus_layout2, null);
        forumView = inflater.inflate(R.layout.main_forum_layout, null);
        communityView = inflater.inflate(R.layout.community_center_layout, null);
        meView = inflater.inflate(R.layout.person_center_layout, null);
        contentLayout.addView(focusView, params);
        contentLayout.addView(forumView, params);
        contentLayout.addView(communityView, params);
        contentLayout.addView(meView, params);
    }

    public int getCurrentTab(){
        return currentTab;
    }

    public ForumListFragment getForumPage(){
        return forumPage;
    }

    public void selectTab(int position) {
        // currentTab starts at -1, so the first call always runs.
        if(currentTab == position){
            return;
        }

        currentTab = position;
        focusView.setVisibility(View.VISIBLE);
        forumView.setVisibility(View.VISIBLE);
        communityView.setVisibility(View.VISIBLE);
        meView.setVisibility(View.VISIBLE);
        footFocus.setSelected(false);
        footForum.setSelected(false);
        footCommunity.setSelected(false);
        footMe.setSelected(false);
        KeyboardUtils.hideKeyboard(context,contentLayout);

        // Any position outside 1–3 shows the focus tab, while currentTab keeps the raw value.
        // INVISIBLE keeps hidden pages laid out and their state intact.
        switch (position) {
        case 0:
        default:
            focusView.setVisibility(View.VISIBLE);
            forumView.setVisibility(View.INVISIBLE);
            communityView.setVisibility(View.INVISIBLE);
            meView.setVisibility(View.INVISIBLE);
            footFocus.setSelected(true);
            initFocusPage();
            break;
        case 1:
            forumView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.INVISIBLE);
            communityView.setVisibility(View.INVISIBLE);
            meView.setVisibility(View.INVISIBLE);
            footForum.setSelected(true);
            initForumPage();
            break;
        case 2:
            communityView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.INVISIBLE);
            forumView.setVisibility(View.INVISIBLE);
            meView.setVisibility(View.INVISIBLE);
            footCommunity.setSelected(true);
            initCommunityPage();

            break;
        case 3:
            meView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.INVISIBLE);
            forumView.setVisibility(View.INVISIBLE);
            communityView.setVisibility(View.INVISIBLE);
            footMe.setSelected(true);
            initMePage();
            break;
        }
    }


    public void initCommunityPage(){
        if (communityPage == null) {
            communityPage = new CommunityPage();
            communityPage.initView(context, communityView);
        }
    }



    public void initFocusPage(){
        // The stored type must be empty or an integer string; anything else makes parseInt throw.
        String type = AppPrefs.getSetting(context, "focus_currentType");

        int currentMenu = 0;
        if(!"".equals(type)){
            currentMenu = Integer.parseInt(type);
        }
        if (focusPage == null) {
            focusPage = new FocusPageController();
            focusPage.init(context, null, focusView);
            focusPage.setCurrentPage(currentMenu);

            refreshRedDot();

        } else {
            long lastCacheTime = focusPage.getLastShownTime();
            // 10*60*1000 = 600000 ms, so a focus page last shown more than ten minutes ago is
            // reloaded on return.
            if(System.currentTimeMillis()-lastCacheTime>10*60*1000){ //cancel long time cache
                focusPage.selectPage(currentMenu);
            }
        }
    }

    public void initForumPage() {
        if (forumPage == null) {
            forumPage = new ForumListFragment();
            forumPage.initView(activity, forumView);
        }
        // This check also runs right after first creation. Whether a new page loads at once
        // depends on the refresh time it reports.
        long lastCacheTime = forumPage.getLastRefreshTime();
        if(System.currentTimeMillis()-lastCacheTime>10*60*1000){ //cancel long time cache
            String forumType = AppPrefs.getSetting(context, "forum_type");

            // An empty or "forum" setting shows all forums; any other value shows favorites.
            if ("".equals(forumType) || "forum".equals(forumType)) {
                forumPage.loadAllForums();
            } else {
                forumPage.showFavorites();
            }
        }
    }

    public void initMePage() {
        if (mePage == null) {
            mePage = new PersonCenterView(activity, meView,meListener);
            // noticeNum is still null if no notice count has arrived yet.
            mePage.updateNotice(noticeNum);
        } else {
            mePage.refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
        case R.id.main_foot_bar_focus:
                selectTab(0);
            break;
        case R.id.main_foot_bar_forum:
                selectTab(1);
            break;
        case R.id.main_foot_bar_community:
                selectTab(2);
            break;
        case R.id.main_foot_bar_me:
                selectTab(3);
            break;

            case R.id.btn_known:
                rootView.findViewById(R.id.tips_bg).setVisibility(View.GONE);
                AppPrefs.saveDefaultSetting(activity, "showTips", "1");
                break;
        }

    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results for requests 203 and 101 reload the notice counts. Every result is then
        // forwarded to whichever pages exist.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 203) {
            refreshNotice();
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == 101) {
            refreshNotice();
        }
        if (mePage != null) {
            // mePage takes resultCode before requestCode, unlike the other receivers.
            mePage.onActivityResult(resultCode, requestCode, data,
                    noticeHandler);
        }
        if (forumPage != null) {
            forumPage.onActivityResult(requestCode, resultCode, data);
        }
        if (postView != null) {
            postView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callers pass either login state (meListener) or whether notices are pending (noticeHandler).
     * The dot shows when that flag is true or IM messages are unread.
     */
    public void updateRedDot(boolean isLogin) {
        int imCount = ImManager.getUnreadCount();
        if (isLogin || imCount > 0) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    public void refreshNotice() {
        NoticeLoader.loadNoticeNum(context,noticeHandler);
    }

    // 4: 通知数加载成功, 16: 加载失败
    public Handler noticeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                // On success obj carries a NoticeNumBean. The dot and the message entry follow
                // whether pending posts or PMs are above zero; a failure (16) clears both.
                noticeNum = (NoticeNumBean) msg.obj;
                int myPost = noticeNum.getMypost();
                int pm = noticeNum.getPm();
                if (myPost > 0 || pm > 0) {
                    updateRedDot(true);
                    if (mePage != null) {
                        mePage.setMyMessageVisible(true);
                    }
                } else {
                    updateRedDot(false);
                    if (mePage != null) {
                        mePage.setMyMessageVisible(false);
                    }
                }
                break;
            case 16:
                updateRedDot(false);
                if (mePage != null) {
                    mePage.setMyMessageVisible(false);
                }
                break;
            default:
                break;
            }
        }
    };

    public void onDestroyPage(){
        // Matches the register call in initViews.
        ThemeResources2.getInstance(context).getSettings().removeListener(this);

        if(communityPage != null){
            communityPage.unregisterTheme();
        }
    }
}
