/*
 * Shows a paged list of jokes for one jokeId. init builds the screen and hooks the list's
 * pull-down and end-of-list callbacks to loadPage, which asks JokeLoader for a page and gets the
 * reply through the handler. The busy flag lets only one request run at a time. requested holds
 * the page in flight so the handler knows whether to replace or append, and page moves forward
 * only when a reply brings jokes.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.view.TorvivexListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily jokes list of JokeActivity, on the RSS list screen: pulling down reloads page 1, reaching
 * the end loads the next page.
 */
public class JokeListActivity extends BaseView {
	private String jokeId;
	private int page, requested;
	private boolean busy;
	private List<JokeDetailBean> jokes = new ArrayList<JokeDetailBean>();
	private JokeListAdapter adapter;
	private TorvivexListView listView;
	private JokeLoader loader;

	public void init(Activity activity, String jokeId) {
		attach(activity);
		this.jokeId = jokeId;
		activity.setContentView(R.layout.rss_list);
		contentView = activity.findViewById(R.id.rss_simple_title);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText("每日爆笑");
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		listView = (TorvivexListView) activity.findViewById(R.id.rss_list_view);
		listView.setOnRefreshListener(new TorvivexListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}

			@Override
			public void onLoad() {
				// Asks for the page after the last one that arrived. For example, once page 2 has
				// loaded, this requests page 3.
				loadPage(page + 1);
			}
		});
		adapter = new JokeListAdapter(activity, jokes);
		listView.setListAdapter(adapter);
		loader = new JokeLoader(activity);
	}

	public void loadPage(int page) {
		// While a request is running, further calls are dropped, not queued, so a pull-down during
		// a next-page load does nothing.
		if (!busy) {
			busy = true;
			requested = page;
			// The loading layout shows only while the list is still empty. Later loads don't show
			// it.
			if (jokes.isEmpty()) {
				showLoading();
			}
			loader.loadJokes(handler, page, jokeId);
		}
	}

	// 4: a page of jokes, 2: none or no reply
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply clears busy and ends the refresh state, whatever its code, so the next
			// pull or scroll can start a request.
			busy = false;
			hideLoading();
			listView.onRefreshComplete();
			if (msg.what == 4) {
				// Page 1 replaces the list; any later page is appended.
				if (requested == 1) {
					jokes.clear();
				}
				jokes.addAll(((JokeDataBean) msg.obj).getData());
				// page changes only on success. A failed page 3 leaves page at 2, so the next
				// onLoad asks for page 3 again.
				page = requested;
				adapter.setJokes(jokes);
			} else if (msg.what == 2) {
				// Code 2 on a later page means there is nothing more to load. On page 1 it means
				// there is no data at all.
				showShortToast(requested > 1 ? R.string.load_over : R.string.load_empty_data);
			}
		}
	};
}
