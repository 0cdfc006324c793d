/*
 * Shows a paged list of nearby users fetched through the service API. Pull-to-refresh reloads from
 * offset 0, and stopping the scroll at the last row appends the next page. loadData records the
 * offset and sends the request, and the API callbacks clear the loading state. On success they
 * either replace or extend mUserList before notifying the adapter. The scroll listener, refresh
 * listener and callbacks share the hasMoreData, isLoading, nLoadIndex and bFirst flags, and
 * tapping a row opens the detail screen for that user's IM name.
 */
package io.rong.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.activity.PersonalDetailActivity;
import io.rong.app.model.Friends;
import io.rong.app.model.IMUserBean;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiRequest;

public class NearbyListFragment extends BaseApiFragment implements AdapterView.OnItemClickListener {


    private ListView mListView;
    /**
     * The adapter reads this list directly, so a change only shows after notifyDataSetChanged in
     * onCallApiSuccess.
     */
    private List<IMUserBean> mUserList = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * Each getView call reassigns this field, so it holds the holder of the row bound most
     * recently.
     */
    public MyHolder mViewHolder;
    /**
     * Kept so the success callback can ignore results from other requests that report to this same
     * callback object.
     */
    private ApiRequest<Friends> mGetNearbyRequest;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cleared when a page comes back empty, which stops the scroll listener from asking for more;
     * pull-to-refresh sets it again.
     */
    private boolean hasMoreData = true;
    /**
     * Set by loadData and cleared in both callbacks, so a scroll cannot send a second page request
     * while one is outstanding.
     */
    private boolean isLoading = false;

    /**
     * Offset of the latest request: 0 means the result replaces the list, and any other value
     * appends to it.
     */
    private int nLoadIndex = 0;
    /**
     * Stays true until the first response of either kind arrives, which keeps the empty-result
     * toast from showing for the automatic first load.
     */
    private boolean bFirst = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.de_fr_nearby_list, container, false);

        mListView = (ListView) view.findViewById(R.id.de_nearby_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("Orlin", "listView onScroll:" + scrollState);
                // Load the next page once scrolling stops at the last item
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleIndex = view.getLastVisiblePosition();
                    // For example, with 20 rows loaded and row 19 visible when scrolling stops,
                    // this requests offset 20, so the current count serves as the next start
                    // index.
                    if (hasMoreData && !isLoading && lastVisibleIndex == mListView.getCount() - 1) {
                        loadData(mListView.getCount());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hasMoreData = true;
                loadData(0);
            }
        });

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // First load from offset 0; bFirst is still true here, so an empty answer shows no toast.
        loadData(0);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
        intent.putExtra("PERSONAL", mUserList.get(position).getImName());
        startActivity(intent);
    }

    private void loadData(int loadIndex) {
        isLoading = true;
        nLoadIndex = loadIndex;

        // Without a base context no request is sent, and isLoading stays true until some callback
        // arrives.
        if (RongBaseContext.getInstance() != null) {
            mGetNearbyRequest = RongBaseContext.getInstance().getSvcInfoApi().getNearbyUsers(loadIndex, this);
        }
    }


    @Override
    public void onCallApiSuccess(ApiRequest request, Object result) {
        // These resets come before the request check, so they happen even for a response that
        // doesn't match mGetNearbyRequest.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);

        if (mGetNearbyRequest == request && result instanceof Friends) {
            Friends friends = (Friends) result;
            // Only a code of "200" counts as success; any other code shows the server's message
            // and leaves the list unchanged.
            if ("200".equals(friends.getCode())) {

                List<IMUserBean> userList = friends.getResult();
                // A null or empty page ends paging, and the toast text depends on whether the
                // offset was 0 or a later page.
                if (userList == null || userList.size() == 0) {
                    hasMoreData = false;

                    if (!bFirst) {
                        if (nLoadIndex == 0) {
                            WinToast.toast(getActivity(), "非常抱歉，附近没有人");
                        } else {
                            WinToast.toast(getActivity(), "数据加载完毕");
                        }
                    }
                    // The early return skips the reset at the end of the method, so it is repeated
                    // here.
                    bFirst = false;
                    return;
                }

                // Offset 0 means the first load or a refresh, so the old rows are dropped before
                // the new page is added.
                if (nLoadIndex == 0) {
                    mUserList.clear();
                }

                for (int i = 0; i < userList.size(); i++) {
                    mUserList.add(userList.get(i));
                }
                RongBaseContext.getInstance().saveUserInfo(userList, "0");

                mAdapter.notifyDataSetChanged();

            } else {
                WinToast.toast(getActivity(), friends.getMessage());
            }
        }
        bFirst = false;
    }

    @Override
    public void onCallApiFailure(ApiRequest request, ApiError error) {
        isLoading = false;
        // A failure also counts as the first response, so an empty page after it will show a
        // toast.
        bFirst = false;
        swipeRefreshLayout.setRefreshing(false);
        Log.e("Orlin", "-----------获取附近人员信息失败 ----");
        WinToast.toast(getActivity(), "获取附近人员信息失败");
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            mViewHolder = new MyHolder();

            if (null != convertView) {
                // A recycled row carries the holder stored below with setTag, so the findViewById
                // lookups run once per inflated row.
                mViewHolder = (MyHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.de_item_nearby, parent, false);

                mViewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                mViewHolder.tv_fromName = (TextView) convertView.findViewById(R.id.tv_fromName);
                mViewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

                convertView.setTag(mViewHolder);
            }

            IMUserBean userBean = mUserList.get(position);

            if (mViewHolder != null) {

                mViewHolder.tv_title.setText(userBean.getTitleName());

                ImageUtils.setImageToView(mViewHolder.iv_icon, userBean.getIcon(), R.drawable.rc_default_portrait);
                // An empty or null name clears the text so that a recycled row doesn't keep the
                // previous user's value.
                if (TextUtils.isEmpty(userBean.getFromName()))
                    mViewHolder.tv_fromName.setText("");
                else
                    mViewHolder.tv_fromName.setText("来自：" + userBean.getFromName());
                mViewHolder.tv_distance.setText(getDistanceStr(userBean.getDistance()));
            }
            return convertView;
        }


        // Distance in metres; out-of-range values show nothing, short ones show as 0.1km
        private String getDistanceStr(int distance) {

            // Examples: -5 and 50000 give "", 80 gives "0.1km", 1234 becomes 1.234 and formats as
            // "1.2km", and 49999 gives "50.0km"; String.format uses the default locale, so the
            // decimal mark can differ.
            if ((distance < 0) || (distance >= 50000))
                return "";
            else {
                if (distance <= 100) {
                    return "0.1km";
                }
                else {
                    return String.format("%.1fkm", (distance / 1000.0));
                }
            }
        }
    }

    /**
     * Holds the four row views found when a row is inflated, reused later through the view's tag.
     */
    public class MyHolder {
        public ImageView iv_icon;
        public TextView tv_title;
        public TextView tv_fromName;
        public TextView tv_distance;
    }
}
