/*
 * Shows the user's tracked posts in a pull-to-refresh list, reading them through
 * CachedPostsLoader. Two handlers receive the loader's result codes. refreshHandler serves the
 * first load and tap-to-retry, showing the spinner and an inline error panel. loadHandler serves
 * pull-to-refresh, reporting through toasts and ending the refresh animation. initViews must run
 * before either load, because both handlers touch the views it looks up.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.view.MyInfoListView;

import java.util.ArrayList;
import java.util.List;

public class MyTrackFragment extends BaseView implements AdapterView.OnItemClickListener{
	private MyInfoListView listView;
	private PostsAdapter adapter;
	private TextView refreshButton, refreshText;
	
	/**
	 * Code 1 shows the spinner, 2 shows the retry panel with blank text, 4 delivers the list and 6
	 * shows the empty-result message. A null list under code 4 leaves the spinner visible, and
	 * unknown codes are ignored.
	 */
	public Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				showError(null);
				break;
			case 4:
				List<PostsBean> msgs = (List<PostsBean>) msg.obj;
				if (msgs != null) {
					progressBar.setVisibility(View.GONE);
					adapter = new PostsAdapter(context, msgs);
					listView.setListAdapter(adapter);
				}
				break;
			case 6:
				showErrorRes(R.string.mytrack_nothing);
				break;
			}
		}
	};
	
	private MyInfoListView.OnRefreshListener listRefreshListener=new MyInfoListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			requestTracks(loadHandler);
		}
	};
	
	/**
	 * Only codes 4, 2 and 6 call onRefreshComplete; any other code, such as 1, leaves the refresh
	 * indicator running.
	 */
	public Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				List<PostsBean> msgs = (List<PostsBean>) msg.obj;
				if (msgs != null) {
					progressBar.setVisibility(View.GONE);
					// Each delivery replaces the adapter with a new one instead of updating the
					// old one.
					adapter = new PostsAdapter(context, msgs);
					listView.setListAdapter(adapter);
				}
				listView.onRefreshComplete();
				break;
			case 2:
				showShortToast(R.string.load_data_error);
				listView.onRefreshComplete();
				break;
			case 6:
				listView.onRefreshComplete();
				showShortToast(R.string.mytrack_nothing);
				break;
			}
		}
	};

	/**
	 * The given view must contain all four ids. This object is the listener for the refresh
	 * button, for item taps and for theme setting changes.
	 */
	public void initViews(Context context,RelativeLayout view) {
		super.attach( context);
		listView = (MyInfoListView) view.findViewById(R.id.mytrack_list);
		progressBar = (ProgressBar) view.findViewById(R.id.load_pb);
		refreshButton = (TextView) view.findViewById(R.id.click_to_refresh);
		refreshText = (TextView) view.findViewById(R.id.click_to_refresh_text);
		refreshButton.setOnClickListener(this);
		listView.setOnRefreshListener(listRefreshListener);
		listView.setRefreshEnabled(true);
		listView.setOnItemClickListener(this);
		ThemeResources2.getInstance(this.context).getSettings().addListener(this);
		onReload();
	}
	
	@Override
	public void onReload(){
		super.onReload();
	}

	public void loadTracks() {
		CachedPostsLoader spr = new CachedPostsLoader(context);
		spr.loadCachedPosts(refreshHandler);
	}

	/**
	 * Same load as loadTracks but with a caller-chosen handler; onRefresh passes loadHandler.
	 */
	public void requestTracks(Handler handler) {
		CachedPostsLoader spr = new CachedPostsLoader(context);
		spr.loadCachedPosts(handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is offset by one, so position 1 maps to post index 0. The same
		// offset value is sent as the "position" extra.
		adapter.getPost(position - 1);
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		// Builds parallel lists in adapter order, so index i of tids and titleNameList describe
		// the same post.
		for (PostsBean pb : adapter.getPosts()) {
			tids.add(pb.getTid());
			titleNameList.add(pb.getSubject());
		}
		Intent intent = new Intent(context, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNameList);
		intent.putExtra("position", position - 1);
		intent.putExtra("plateName", context.getResources().getString(R.string.use_track));
		context.startActivity(intent);
		slideInTransition();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:
			// Hides the retry controls first, so the spinner from refreshHandler code 1 is not
			// shown alongside them.
			hideRefresh();
			loadTracks();
			break;
		default:
			break;
		}
	}	
	private void hideRefresh() {
		refreshButton.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
	}

	private void showError(String msg) {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);
		// Null or empty input sets blank text, while the button and text view still become
		// visible.
		if (msg == null || "".equals(msg)) {
			refreshText.setText("");
		} else {
			refreshText.setText(msg);
		}
	}
	private void showErrorRes(int msg) {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);
		refreshText.setText(msg);
	}
}
