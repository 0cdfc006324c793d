/*
 * Shows the star fortune list in its own layout. initView sets up the title bar and loading views
 * and keeps a scroll position. loadFortune starts a StartDataLoader whose handler toggles the
 * loading view and, on success, fills the list and scrolls to that position. Tapping the loading
 * area retries the load.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.StartDataBean;

public class StarFortunePage extends BaseView
{
	private ListView listView;
	private int scrollPosition;

	public void initView(Context context, int scrollPosition)
	{
		super.attach(context);

		// The list index to select once data has been shown.
		this.scrollPosition = scrollPosition;
		activity.setContentView(R.layout.star_fortune_activity);

		contentView = activity.findViewById(R.id.title_bar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		imageLeft.setOnClickListener(this);

		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(R.string.star_fortune);

		listView = (ListView) activity.findViewById(R.id.star_fortune_list);

		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		onReload();
	}

	public void loadFortune()
	{
		StartDataLoader loader = new StartDataLoader(context);
		// A new loader is made on every call, including each retry tap.
		loader.loadStartData(handler);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_left:
		{
			onBackClick();
			break;
		}
		case R.id.load_layout:
		{
			loadFortune();
			break;
		}
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				showLoading();
				break;
			}
			case 4:
			{
				hideLoading();

				StartDataBean data = (StartDataBean) msg.obj;
				// A null reply, or one whose toString is empty, leaves the list unchanged after
				// the loading view is hidden.
				if (data != null && !"".equals(data.toString()))
				{
					StarConditionAdapter adapter = new StarConditionAdapter(context, data.getData());
					listView.setAdapter(adapter);
					// Selection runs right after setAdapter, so the list opens at the stored
					// position.
					listView.setSelection(scrollPosition);
				}
				break;
			}
			case 2:
			{
				showLoadError();
				break;
			}
			}
		}
	};
}
