/*
 * Shows an RSS list in the activity, with pull-to-refresh, load-more and read marking. The
 * constructor only stores the feed url, title and mark. initView must run next, because it
 * inflates the layout, builds the adapter and creates the loader that both list gestures use.
 * Pull-to-refresh replies go to listHandler and every other load goes to handler. Tapping a row
 * records it as read under mark plus id, which is the key markItemsRead checks, and opens the
 * detail screen with every id in order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.RSSDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.view.TorvivexListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rss列表
 */
public class RssListFragment extends BaseView implements AdapterView.OnItemClickListener{
	
	private RssLoader loader = null;
	private RssListAdapter adapter = null; 
	private String url = null;
	private String title = null;
	private String mark = null;
	private List<RSSListBean> items = new ArrayList<RSSListBean>();
	private TextView refreshView;
	private TextView refreshTextView;
	private TorvivexListView listView ;

	/**
	 * Main handler for the first load, retries and onLoad. Success replaces the whole list with
	 * msg.obj rather than appending. Every outcome ends a load-more, so the footer loads again.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					showLoading();
					break;
				case 2:
					hideLoading();
					listView.onLoadMoreComplete();
					// The error prompt appears only when there is nothing to show; if items are
					// already loaded, a failure leaves the list as it is.
					if(items.size() < 1) {
						refreshView.setVisibility(View.VISIBLE);
						refreshTextView.setVisibility(View.VISIBLE);
						refreshTextView.setText(R.string.load_error_tv);
					}
					break;
				case 4:
					hideLoading();
					listView.onLoadMoreComplete();
					// items now points at the received list, which onItemClick and markItemsRead
					// read from.
					items = (List<RSSListBean>) msg.obj; 
					adapter.setData(items);
					break;
				case 5:
					hideLoading();
					listView.onLoadMoreComplete();
					if(items.size() < 1) {
						refreshView.setVisibility(View.VISIBLE);
						refreshTextView.setVisibility(View.VISIBLE);
						refreshTextView.setText(R.string.load_empty_data);
					}
					break;
			}
		}
		
	};
	
	public RssListFragment(Context context, String url, String title, String mark) {
		super.attach(context);
		this.url = url;
		this.title = title;
		this.mark = mark;
	}
	
	public void initView() {
		// The layout must be set before the lookups below, which search the activity's views.
		activity.setContentView(R.layout.rss_list);
		contentView = activity.findViewById(R.id.rss_simple_title);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(title);

		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		refreshView = (TextView) activity.findViewById(R.id.click_to_refresh);
		refreshTextView = (TextView) activity.findViewById(R.id.click_to_refresh_text);
		refreshView.setOnClickListener(this);

		listView = (TorvivexListView) activity.findViewById(R.id.rss_list_view);
		listView.setOnRefreshListener(listener);
		listView.setOnItemClickListener(this);
		onReload();
		adapter = new RssListAdapter(context, items, listView);
		listView.setListAdapter(adapter);

		loader = new RssLoader(context);
		loader.loadRssList(handler, url, mark);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.click_to_refresh:
				// Retries only when nothing is listed, which is when the prompt can be visible.
				if(loader != null && items.size() < 1) {
					loader.loadRssList(handler, url, mark);
					refreshView.setVisibility(View.GONE);
					refreshTextView.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	public void markItemsRead() {
		if(items != null) {
			for (RSSListBean  item : items) {
				// Any cached entry under mark plus id counts as read; the adapter is then
				// refreshed with the updated flags.
				if (CacheStore.getCache(context, mark + item.getId()) != null) {
					item.setIsRead(true);
				} else {
					item.setIsRead(false);
				}
			}
			adapter.setData(items);
		}
	}

	private Handler listHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each outcome ends the pull-to-refresh animation; only success changes the data.
			switch (msg.what) {
				case 2:
					listView.onRefreshComplete();
					break;

				case 4:
					items = (List<RSSListBean>) msg.obj;
					adapter.setData(items);
					listView.onRefreshComplete();
					break;

				case 5:
					listView.onRefreshComplete();
					break;
			}
		}
	};

	private TorvivexListView.OnRefreshListener listener = new TorvivexListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loader.loadRssList(listHandler, url, mark);
		}

		@Override
		public void onLoad() {
			// Load-more reuses the main handler and the same url and mark as the first load.
			loader.loadRssList(handler,url,mark);
		}
	};

		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are one ahead of items, so position 1 is items[0].
		RSSListBean bean = this.items.get(position - 1);
		// Only an unread row's title is recolored, but the read record is saved either way.
		if (!bean.getIsRead()) {
			TextView title = (TextView) view.findViewById(io.rong.app.R.id.title);
			title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		}
		//标记已读
		CacheBean    cache = new CacheBean();
		cache.setCid(this.mark + bean.getId());
		cache.setJsonData("");
		cache.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cache.setType("read_rss");
		CacheStore.saveCache(context, cache);
		int size = this.items.size();
		ArrayList<String> idsList = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			idsList.add(items.get(i).getId());
		}
		Intent intent = new Intent(context, RSSDetailActivity.class);
		// This extra is the index into idsList, not the item's id; title here is the field, since
		// the TextView is scoped to the if block.
		intent.putExtra("id", position - 1);
		intent.putExtra("title", title);
		intent.putExtra("mark", mark);
		intent.putStringArrayListExtra("idsList", idsList);
		context.startActivity(intent);
		slideInTransition();
	}
	
}
