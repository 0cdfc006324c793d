/*
 * Surrounds a list with a pull-down header and a page-bar footer. Touches at the top of the list
 * drive a state machine in onTouchEvent, and updateHeaderState turns each state into arrow,
 * spinner and text changes. Releasing past the threshold calls RefreshListener.onRefresh, after
 * which the caller must call onRefreshComplete to collapse the header. Footer clicks go to
 * PageNavigationListener, gated by isLoading so that one request runs at a time; updatePageInfo
 * sets the page label and which buttons are enabled.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import java.util.Date;

public class ThreadDetailListView extends ListView implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /*************************刷新头部*********************************/

    private static final int STATE_COMMON = 0;// 松开刷新
    private static final int STATE_READY = 1;// 下拉中
    private static final int STATE_REFRESHING = 2;// 刷新中
    private static final int STATE_DONE = 3;// 完成
    private static final int STATE_LOADING = 4;// 此状态下不响应下拉

    /**
     * Finger travel is divided by this before the header moves, so a 120 px drag reveals 40 px.
     * The integer division truncates.
     */
    private final int RATIO = 3;// 比例

    /**
     * Written by onScroll and read by onTouchEvent, so pulls and swipes are judged against the
     * position last reported by scrolling.
     */
    private int firstVisibleItem; // 第一个可见项的位置
    private LayoutInflater inflater;// 布局加载器
    private LinearLayout headerView;// 头部布局View
    private TextView headerTipsText;
    private TextView lastUpdatedText;
    private ImageView arrowImage;
    private ProgressBar progressBar;// 滚动器

    private RotateAnimation rotateUpAnimation;// 上翻动画
    private RotateAnimation rotateDownAnimation;// 下翻动画

    private RefreshListener refreshListener;
    private PageChangeListener pageChangeListener;
    private boolean pullRefreshEnabled; // 是否启用刷新
    /**
     * Measured once in initViews. The header is hidden by a top padding of minus this height, and
     * reaching this height in scaled drag distance is the refresh threshold.
     */
    private int headerHeight;// 头部布局View的高度
    private int pullStartY;// 开始下拉时的Y坐标
    private boolean isPulling;// 是否正在下拉
    private int headerState;// 头部布局的状态
    /**
     * Set when a drag crosses into STATE_COMMON, so that falling back to STATE_READY plays the
     * downward arrow animation once.
     */
    private boolean isFlipped;// 是否翻转

    /*********************** 页底部分 ***********************************/

    private ImageView pageUpButton;// 前一页
    private ImageView pageDownButton;// 后一页
    private TextView pageNumberText;// 当前页数
    private View footerView;// 页尾布局

    private PageNavigationListener pageNavigationListener;// 页底回调监听器

    private boolean isLoading = false;// 保证在上一页没加载完，点其它页无效
    private int lastTouchY;
    private boolean pageSwipeEnabled = false; // 是否可以上下滑动换页

    public boolean swipeEnabled = true; // 为true时向上滑动换页，为false时向下滑动换页

    private Context context;

    public ThreadDetailListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        initViews(context);
    }

    public ThreadDetailListView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {

        setCacheColorHint(context.getResources().getColor(
                android.R.color.transparent));
        inflater = LayoutInflater.from(context);

        // The header is inflated without a parent, so its layout params can be null; measureView
        // supplies defaults in that case.
        headerView = (LinearLayout) inflater.inflate(
                R.layout.pull_down_refresh_head, null);
        headerView.setBackgroundResource(R.color.thread_detail_row_title_back);
        arrowImage = (ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.head_progressBar);
        headerTipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headerView
                .findViewById(R.id.head_lastUpdatedTextView);

        // The header has not been laid out yet, so it is measured by hand to learn its height
        // before it is hidden.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        // A negative top padding equal to the full height moves the header entirely out of view
        // while it stays in the list.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        // Added as a non-selectable header at list position 0, which is why a firstVisibleItem of
        // 0 means the header row is on screen.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);

        // 向上动画
        rotateUpAnimation = new RotateAnimation(0.0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        // 向下动画
        rotateDownAnimation = new RotateAnimation(-180f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);

        // Starts collapsed with pulling off; setRefreshListener is what turns pulling on.
        headerState = STATE_DONE;
        pullRefreshEnabled = false;

        footerView = inflater.inflate(R.layout.foot_bar_page, null);
        pageUpButton = (ImageView) footerView.findViewById(R.id.page_up);
        pageDownButton = (ImageView) footerView
                .findViewById(R.id.page_down);
        pageNumberText = (TextView) footerView
                .findViewById(R.id.page_number);
        pageUpButton.setOnClickListener(this);
        pageDownButton.setOnClickListener(this);
        pageNumberText.setOnClickListener(this);
        addFooterView(footerView);

    }

    // 页底按钮控制
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_up:
                // 上一页按钮
                clickPageUp();
                break;
            case R.id.page_number:
                // 输入页数按钮
                clickPageNumber();
                break;
            case R.id.page_down:
                // 下一页按钮
                clickPageDown();
                break;
        }
    }

    //页底部更新页码
    public void updatePageInfo(String page, String pageTotal) {

        footerView.setVisibility(View.VISIBLE);
        // A missing page value (null, empty or the text "null") shows 1/1 with both buttons
        // disabled. Otherwise both strings must parse as integers, or parseInt throws
        // NumberFormatException.
        if ("".equals(pageTotal) || "".equals(page) || "null".equals(pageTotal)
                || "null".equals(page) || page == null || pageTotal == null) {

            pageNumberText.setText(1 + "/" + 1 + "页");
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
            pageUpButton.setImageResource(R.drawable.page_left_un);
            pageDownButton.setImageResource(R.drawable.page_right_un);
        } else {
            int totalPage = Integer.parseInt(pageTotal);
            int currentPage = Integer.parseInt(page);
            // The total is raised to at least the current page, so page 5 of 3 shows 5/5 and
            // disables only the next button.
            totalPage = Math.max(totalPage, currentPage);
            pageNumberText.setText(currentPage + "/" + totalPage + "页");
            if (totalPage == 1) {
                pageUpButton.setEnabled(false);
                pageDownButton.setEnabled(false);
                pageUpButton.setImageResource(R.drawable.page_left_un);
                pageDownButton.setImageResource(R.drawable.page_right_un);
            } else {
                // A current page below 1 with a total above 1 matches none of these branches, so
                // the buttons keep their previous state.
                if (currentPage > 1 && currentPage < totalPage) {

                    pageUpButton.setEnabled(true);
                    pageDownButton.setEnabled(true);
                    pageUpButton.setImageResource(R.drawable.page_leftbtn_jump_selector);
                    pageDownButton.setImageResource(R.drawable.page_rightbtn_jump_selector);
                } else if (currentPage == 1) {

                    pageUpButton.setEnabled(false);
                    pageDownButton.setEnabled(true);
                    pageUpButton.setImageResource(R.drawable.page_left_un);
                    pageDownButton.setImageResource(R.drawable.page_rightbtn_jump_selector);
                } else if (currentPage == totalPage) {

                    pageUpButton.setEnabled(true);
                    pageDownButton.setEnabled(false);
                    pageUpButton.setImageResource(R.drawable.page_leftbtn_jump_selector);
                    pageDownButton.setImageResource(R.drawable.page_right_un);
                }
            }
        }
    }

    //隐藏页底
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    // 记录第一个可见项的位置
    @Override
    public void onScroll(AbsListView arg0, int firstVisiableItem, int arg2,
                         int arg3) {
        this.firstVisibleItem = firstVisiableItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    //触摸事件监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //上下滑动换页
        if (pageSwipeEnabled)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    lastTouchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    int temp = (int) event.getY();

                    if (swipeEnabled &&(lastTouchY - temp)>= 5 && firstVisibleItem != 0) {
                        lastTouchY = temp;
                        changePage(1, false);
                    }else
                    if (!swipeEnabled && (temp - lastTouchY) >= 5) {
                        lastTouchY = temp;
                        changePage(0, true);
                    }

                    break;
            }

        // 刷新换页
        if (pullRefreshEnabled)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A pull starts only while the header row is the first visible item.
                    if (firstVisibleItem == 0 && isPulling == false) {
                        isPulling = true;
                        pullStartY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Falls through into ACTION_UP. A pulled header is collapsed to DONE first, so no
                    // refresh fires and only the pull flags are cleared.
                    if (headerState != STATE_REFRESHING && headerState != STATE_LOADING) {
                        headerState = STATE_DONE;
                        updateHeaderState(); // 取消
                    }
                case MotionEvent.ACTION_UP:
                    // STATE_READY means the drag stopped short, so the header collapses.
                    // STATE_COMMON means the drag passed the threshold, so the refresh starts.
                    // READY becomes DONE first, so the second check cannot also fire on the same
                    // release.
                    if (headerState != STATE_REFRESHING
                            && headerState != STATE_LOADING) {
                        // 未拉到位，恢复头部
                        if (headerState == STATE_READY) {
                            headerState = STATE_DONE;
                            updateHeaderState();

                        }

                        // 往下推了推,准备刷新
                        if (headerState == STATE_COMMON) {
                            headerState = STATE_REFRESHING;
                            updateHeaderState();// 更改头部状态
                            triggerRefresh();// 触发
                        }
                    }
                    isPulling = false;
                    isFlipped = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int Y = (int) event.getY();

                    // A pull can also begin in the middle of a gesture, once the list has scrolled
                    // back to the top; the start Y is taken at that moment.
                    if ((!isPulling && firstVisibleItem == 0)) {
                        isPulling = true;
                        pullStartY = Y;
                    }

                    // Moves are ignored while refreshing or loading, and while no pull has begun.
                    if (headerState == STATE_REFRESHING || !isPulling|| headerState == STATE_LOADING){
                        break;
                    }
                    // 已拉到位
                    if (headerState == STATE_COMMON) {
                        // setSelection(0) keeps the list pinned at the top while the header
                        // stretches. Dropping back under the threshold with a positive drag
                        // returns to STATE_READY, and dragging back to or above the start point
                        // collapses to STATE_DONE.
                        setSelection(0);
                        if ((Y - pullStartY) / RATIO < headerHeight && (Y - pullStartY) > 0) {
                            headerState = STATE_READY;
                            updateHeaderState();
                        } else if ((Y - pullStartY) <= 0) {
                            headerState = STATE_DONE;
                            updateHeaderState();
                        }
                    }

                    if (headerState == STATE_READY) {
                        setSelection(0);
                        // With a 60 px header, the drag must reach 180 px (180 / 3 = 60) to flip
                        // into STATE_COMMON.
                        if ((Y - pullStartY) / RATIO >= headerHeight) {
                            headerState = STATE_COMMON;
                            isFlipped = true;
                            updateHeaderState();
                        } else if ((Y - pullStartY) <= 0) {
                            headerState = STATE_DONE;
                            updateHeaderState();
                        }
                    }

                    // A new downward drag from the collapsed state enters STATE_READY, and the
                    // padding below is applied in the same event.
                    if (headerState == STATE_DONE && (Y - pullStartY) > 0) {
                        headerState = STATE_READY;
                        updateHeaderState();
                    }

                    // Both branches place the header top at drag / 3 - height. With a 60 px
                    // header, a 90 px drag gives padding -30 (half the header shown), and a 240 px
                    // drag gives +20 (the whole header plus a 20 px gap).
                    if (headerState == STATE_READY) {
                        headerView.setPadding(0, -1 * headerHeight + (Y - pullStartY)/ RATIO, 0, 0);
                    }

                    if (headerState == STATE_COMMON) {
                        headerView.setPadding(0, (Y - pullStartY) / RATIO - headerHeight, 0, 0);
                    }

                    break;
            }

        return super.onTouchEvent(event);
    }

    // 触摸时状态控制
    private void updateHeaderState() {

        // Reads only headerState and isFlipped, so callers assign the new state before calling.
        switch (headerState) {
            // 往下推了推，提示松开刷新
            case STATE_COMMON:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                headerTipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();// 清除动画
                // rotateUpAnimation fills after, so the arrow stays turned by 180 degrees until
                // its animation is cleared.
                arrowImage.startAnimation(rotateUpAnimation);// 向上动画
                headerTipsText.setText(context.getResources().getString(R.string.release_to_loading_page));
                break;
            // 往上推了推，提示下拉刷新
            case STATE_READY:
                progressBar.setVisibility(View.GONE); // 隐藏动画效果
                headerTipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation(); // 清除动画
                arrowImage.setVisibility(View.VISIBLE); // 显示箭头
                // Only a return from STATE_COMMON sets isFlipped. The arrow is therefore rotated
                // back once, and the flag is consumed here.
                if (isFlipped) { // 往上
                    isFlipped = false;

                    arrowImage.clearAnimation();// 清除动画
                    arrowImage.startAnimation(rotateDownAnimation);
                    headerTipsText.setText(context.getResources().getString(R.string.pull_down_load_before_page));
                } else { // 往下
                    headerTipsText.setText(context.getResources().getString(R.string.pull_down_load_before_page));
                }
                break;
            // 刷新中
            case STATE_REFRESHING:
                // Zero padding shows the whole header while refreshing. STATE_DONE restores the
                // negative padding to hide it again.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();// 清除动画
                arrowImage.setVisibility(View.GONE);
                headerTipsText.setText(context.getResources().getString(R.string.refresh_ing));
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                // 恢复不变
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();// 清除动画
                arrowImage.setImageResource(R.drawable.arrow);
                headerTipsText.setText(context.getResources().getString(R.string.pull_down_load_before_page));
                lastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Pull-to-refresh stays off until a listener is set.
        pullRefreshEnabled = true;
    }

    public void setPageNavigationListener(PageNavigationListener pageNavigationListener) {
        this.pageNavigationListener = pageNavigationListener;
    }

    public interface RefreshListener {
        public void onRefresh();
    }

    public interface PageChangeListener {
        public void onPageChange(int direction);
    }

    /**
     * Must be called after each refresh to collapse the header; while headerState stays
     * STATE_REFRESHING, moves are ignored and releases do nothing. It also clears isLoading, which
     * ends a pending page request, and stamps the last-updated text with the current time.
     */
    public void onRefreshComplete() {
        headerState = STATE_DONE;
        isLoading = false;
        lastUpdatedText.setText(context.getResources().getString(R.string.lately_refresh)
                + new Date().toLocaleString());

        updateHeaderState();
    }

    public void clickPageUp() {//上一页
        // isLoading stays true after the callback, so further page clicks are ignored until
        // resetPageLoading, resetLoadingFlag or onRefreshComplete clears it.
        if (pageNavigationListener != null && !isLoading) {
            isLoading = true;
            pageNavigationListener.onPageUp();
        }

    }

    public interface PageNavigationListener {
        public void onPageUp();

        public void onPageDown();

        public void onPageNumberClick();
    }

    //下一页
    private void clickPageDown() {
        if (pageNavigationListener != null && !isLoading) {
            isLoading = true;
            pageNavigationListener.onPageDown();
        }
    }

    //输入页码
    private void clickPageNumber() {
        if (pageNavigationListener != null && !isLoading) {
            isLoading = true;
            pageNavigationListener.onPageNumberClick();
        }
    }

    public void resetPageLoading() {
        isLoading = false;
    }

    public void resetLoadingFlag() {
        isLoading = false;
    }

    //触发刷新
    private void triggerRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    //页面中上下滑动切换页面
    public void changePage(int direction, boolean mPageSwipeEnabled) {
        // Without a page change listener nothing happens, including the swipeEnabled flip that
        // alternates the swipe direction.
        if (pageChangeListener != null) {
            swipeEnabled = mPageSwipeEnabled;
            pageChangeListener.onPageChange(direction);
        }
    }

    //测量View
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0, the width spec is UNSPECIFIED unless the params give a fixed
        // width. The height is exact only for a positive fixed layout height; otherwise it is
        // UNSPECIFIED, so the view reports its natural height.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight,
                    MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);

    }

    /**
     * This overload applies only when the argument's static type is BaseAdapter. It stamps the
     * last-updated time before handing the adapter to ListView.
     */
    public void setAdapter(BaseAdapter adapter) {

        lastUpdatedText.setText(context.getResources().getString(R.string.lately_refresh)
                + new Date().toLocaleString());
        super.setAdapter(adapter);
    }
}
