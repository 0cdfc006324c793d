/*
 * Offers a grid of two style previews and downloads styles not yet present. initView builds
 * StylePreviewAdapter from the preview images, the style ids and the current style file. A tap
 * applies a downloaded style through ThemeSwitcher, or marks it as downloading and starts
 * ThemeDownloader. That downloader's messages on handler clear the mark and toast the outcome.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

public class ThemePickerPage extends BaseView
{
	private StylePreviewAdapter adapter = null;
	private GridView gridView;
	private int selectedIndex = -1;
	private int[] skinDrawableIds = new int[]
	{ R.drawable.bg_theme_a, R.drawable.bg_theme_b };
	/**
	 * Indexed in step with skinDrawableIds; skinNames is not handed to the adapter.
	 */
	private String[] skinIds = new String[]
	{ "yellow", "blue" };
	private String[] skinNames = new String[]
	{ "樱草黄","自由蓝" };

	View rootView = null;

	public void initView(Context context, View root)
	{
		super.attach(context);

		rootView = root;
		gridView = (GridView) rootView.findViewById(R.id.skin_grid);

		adapter = new StylePreviewAdapter(context,skinDrawableIds, 
				skinIds, skinManager.getSettings().getStyleFile());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ThemeItemClickListener());
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		}
	}

	@Override
	public void onReload()
	{
		super.onReload();
	}

	class ThemeItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 applies skinIds[0] directly, with no download check. Other positions pick
			// the id by index, so 1 gives "blue".
			if (position != 0)
			{
				String styleName = skinIds[position];
				if (adapter.isDownloaded(styleName))
				{
					// apply skin
					ThemeSwitcher.getInstance().switchStyle(context, styleName);
					adapter.selectStyle(styleName);
				} else
				{
					// download skin
					adapter.markDownloading(styleName);
					downloadTheme(styleName);
				}
			} else
			{
				// restore to default skin
				ThemeSwitcher.getInstance().switchStyle(context, skinIds[0]);
				adapter.selectStyle(skinIds[0]);
			}
		}
	}

	private void downloadTheme(String skinName)
	{
		ThemeDownloader downloader = new ThemeDownloader(activity);
		downloader.downloadTheme(handler, skinName);
	}

	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Code 6 clears the mark silently. Codes 4 and 4098 clear it with a success toast, and
			// 4099 clears it with a failure toast.
			case 6:
			{
				String skinName = (String) msg.obj;
				adapter.unmarkDownloading(skinName);
				break;
			}
			case 4097:
			{
				String skinName = (String) msg.obj;
				int progress = msg.arg1;
				break;
			}
			case 5:
			{
				// Code 5 carries no style id, so the downloading mark stays set.
				showLongToast(R.string.no_net);
				break;
			}
			case 4098:
			{
				String skinName = (String) msg.obj;
				adapter.unmarkDownloading(skinName);
				Toast.makeText(context, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			}
			case 4099:
			{
				String skinName = (String) msg.obj;
				adapter.unmarkDownloading(skinName);
				Toast.makeText(context, "主题下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			case 4:
			{
				String skinName = (String) msg.obj;
				adapter.unmarkDownloading(skinName);
				Toast.makeText(context, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
}
