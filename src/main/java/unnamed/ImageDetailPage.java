/*
 * Shows the detail list for one square image item inside a given root view and sets up the
 * activity title bar for it. initView binds the views and wires clicks. loadDetail or reloadDetail
 * asks the shared SquareImgDetailLoader for the item, and handler takes the reply, keyed by item
 * id, to fill the list through TopicDetailAdapter. clearDetail sets the id to "-1" so late replies
 * for an earlier item are dropped. The share button builds a page link from the current item id
 * and image type, then opens WXEntryActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.SquareImgDetailBean;

import java.util.List;

public class ImageDetailPage extends BaseView
{
	private String itemId;
	private ListView listView = null;
	private List<SquareImgDetailBean> dataList = null;
	private TopicDetailAdapter adapter = null;
	private TextView shareButton;
	/**
	 * Picks the title and the share path: 1 gives the meng title and any other value the jiong
	 * title, while the share link uses the jiong path only for 0.
	 */
	private int imageType = 0;

	private View rootView = null;

	public ImageDetailPage(Context context, View root, int imageType)
	{
		super();
		initView(context, root, imageType);
	}

	public void initView(Context context, View root, int imageType)
	{
		super.attach(context);

		rootView = root;
		this.imageType = imageType;
		// The list and loading views come from root, but the title bar widgets come from the
		// activity, so both must already be inflated.
		listView = (ListView) rootView.findViewById(R.id.list_detail);

		contentView = activity.findViewById(R.id.titlebar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);
		imageLeft.setVisibility(View.VISIBLE);

		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setVisibility(View.VISIBLE);
		if (imageType == 1)
		{
			titleView.setText(R.string.meng_img);
		} else
		{
			titleView.setText(R.string.jiong_img);
		}

		shareButton = (TextView) activity.findViewById(R.id.send);
		shareButton.setBackgroundResource(R.drawable.finish_button_selector);
		shareButton.setText(R.string.share);
		shareButton.setVisibility(View.VISIBLE);
		this.shareButton.setOnClickListener(this);

		topBar = (LinearLayout) rootView.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.load_pb);
		loadingText = (TextView) rootView.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		// Called only after every view field is assigned, because reloading works on these views.
		onReload();
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// ignore results that belong to another item
			int code = msg.arg1;
			// arg1 carries the id the request was made for, and itemId must be a numeric string or
			// Integer.valueOf throws. After clearDetail it is "-1", so a pending reply for the
			// previous item fails this test.
			if (code != Integer.valueOf(itemId))
			{
				return;
			}
			switch (msg.what)
			{
			case 1:
				showLoading();
				break;
			case 4:
				hideLoading();
				// For code 4, obj holds the item list, and each such reply builds a fresh adapter
				// in place of any earlier one.
				dataList = (List<SquareImgDetailBean>) msg.obj;
				adapter = new TopicDetailAdapter(context, dataList, listView, itemId);
				listView.setAdapter(adapter);
				break;
			case 5:
				showLoadError();
				break;
			}
		}
	};

	public void loadDetail(String itemId)
	{
		this.itemId = itemId;
		SquareImgDetailLoader loader = SquareImgDetailLoader.getInstance();
		loader.setContext(context);
		loader.loadSquareImgDetail(handler, this.itemId);
	}

	public void reloadDetail()
	{
		SquareImgDetailLoader loader = SquareImgDetailLoader.getInstance();
		loader.setContext(context);
		// Repeats the request for the id stored by loadDetail; the retry tap uses this.
		loader.loadSquareImgDetail(handler, itemId);
	}

	public void setClickListener(View.OnClickListener clickListener)
	{
		// Replaces this page as the listener on all three views, so its own onClick no longer runs
		// for them.
		shareButton.setOnClickListener(clickListener);
		imageLeft.setOnClickListener(clickListener);
		loadingLayout.setOnClickListener(clickListener);
	}

	public void clearDetail()
	{
		showLoading();
		adapter = null;
		dataList = null;
		listView.setAdapter(null);
		// "-1" is the marker the share branch checks, and the handler can never match it against a
		// real item.
		itemId = "-1";
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.load_layout:
		{
			// Retries only while nothing is shown; once an adapter exists, a tap on the loading
			// area does nothing.
			if (adapter == null)
			{
				showLoading();
				reloadDetail();
			}
			break;
		}
		case R.id.send:
		{
			if (dataList == null)
			{
				// Nothing is loaded yet, either at first or after clearDetail, so the user is told
				// to wait instead of sharing.
				showShortToast(R.string.get_data_before);
			} else if (!"-1".equals(itemId))
			{
				Intent intent = new Intent(context, WXEntryActivity.class);

				if (dataList != null && dataList.size() > 0 && dataList.get(0) != null)
				{
					intent.putExtra("shareTitle", dataList.get(0).getTitle());
				} else
				{
					intent.putExtra("shareTitle", "");
				}

				if (imageType == 0)
				{
					StringBuffer sb = new StringBuffer();
					// For item "42" this gives the base url + "Mobile/Wap/index/jiong/" + app id +
					// "/42.html".
					sb.append(ApiPaths.getBaseUrl()).append("Mobile/Wap/index/jiong/").append(ApiPaths.getAppId()).append("/")
							.append(itemId).append(".html");
					intent.putExtra("shareUrl", sb.toString());
				} else
				{
					StringBuffer sb = new StringBuffer();
					sb.append(ApiPaths.getBaseUrl()).append("Mobile/Wap/index/meng/").append(ApiPaths.getAppId()).append("/")
							.append(itemId).append(".html");
					intent.putExtra("shareUrl", sb.toString());
				}
				activity.startActivity(intent);
			}
			break;
		}
		}
	}
}
