/*
 * Lets the user pick an app skin from a grid of five swatches and downloads skins not yet present.
 * initView fills SkinGridAdapter from two parallel arrays and the current theme file, and
 * registers the page as a listener on the skin settings. A tapped cell switches the skin at once,
 * restores the built-in default, or starts a ThemeDownloader. That downloader's messages on
 * themeHandler update the cell's progress and clear its downloading mark. onReload repaints the
 * title bar from the current skin.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

public class SkinSettingsPage extends BaseView
{
	private GridView skinGrid;
	private SkinGridAdapter skinAdapter = null;
	private int selectedIndex = -1;
	/**
	 * Indexed in step with skinNames. Index 0 is the default skin, which never goes through the
	 * download path.
	 */
	private int[] skinDrawableIds = new int[] 
	{ 
			R.drawable.bg_skin_yellow,
			R.drawable.bg_skin_pink,
			R.drawable.bg_skin_black,
			R.drawable.bg_skin_blue,
			R.drawable.bg_skin_green 
	};
	private String[] skinNames = new String[] 
	{ "yellow", "pink", "black", "blue", "green" };

	private View skinRootView = null;

	public void initView(Context context, View root, View rootView)
	{
		super.attach(context);

		skinGrid = (GridView) root.findViewById(R.id.skin_grid);		
		skinRootView = rootView;
		contentView = activity.findViewById(R.id.title_bar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);

		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(R.string.theme_choice);
		imageLeft.setImageResource(R.drawable.back);
		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		imageLeft.setOnClickListener(this);

		skinAdapter = new SkinGridAdapter(context, skinDrawableIds, skinNames,
				skinManager.getSettings().getThemeFileName(), skinGrid);
		skinGrid.setAdapter(skinAdapter);
		skinGrid.setOnItemClickListener(new SkinItemClickListener());

		skinManager.getSettings().addListener(this);
		onReload();
	}

	class SkinItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// Position 0 maps to the built-in skin. Position 2, for example, resolves to "black"
			// and goes through the download check.
			if (position != 0)
			{
				String skinName = skinNames[position];
				if (skinAdapter.isSkinDownloaded(skinName))
				{
					// apply skin
					ThemeSwitcher.getInstance().switchSkin(
							activity, 1,
							skinName);
					skinAdapter.selectSkin(skinName);
				} else
				{
					// download skin
					skinAdapter.addDownloadingSkin(skinName);
					downloadTheme(skinName);
				}
			} else
			{
				// restore to default skin
				ThemeSwitcher.getInstance().switchSkin(activity,
						0, context.getPackageName());
				skinAdapter.selectSkin(skinNames[0]);
			}
		}

	}

	public Handler themeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Codes 4 and 4098 both end a download with a success toast. Code 6 clears the
			// downloading mark silently, and 4099 clears it with a failure toast.
			case 4:
			{
				String skinName = (String) msg.obj;
				skinAdapter.removeDownloadingSkin(skinName);

				Toast.makeText(context, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			}
			case 6:
			{
				String skinName = (String) msg.obj;
				skinAdapter.removeDownloadingSkin(skinName);
				break;
			}
			case 4097:
			{
				// download progress
				String skinName = (String) msg.obj;
				// arg1 holds the progress value for the skin named in obj.
				int progress = msg.arg1;
				skinAdapter.updateDownloadProgress(skinName, progress);
				break;
			}
			case 5:
			{
				// Code 5 carries no skin name, so any downloading mark stays set.
				showLongToast(R.string.no_net);
				break;
			}
			case 4098:
			{
				String skinName = (String) msg.obj;
				skinAdapter.removeDownloadingSkin(skinName);
				Toast.makeText(context, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			}
			case 4099:
			{
				String skinName = (String) msg.obj;
				skinAdapter.removeDownloadingSkin(skinName);
				Toast.makeText(context, "主题下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	public void downloadTheme(String skinName)
	{
		ThemeDownloader downloader = new ThemeDownloader(context);
		downloader.downloadSkin(themeHandler, skinName);
	}

	@Override
	public void onReload()
	{
		super.onReload();

		// The colour and the back button background are looked up by name through skinManager, so
		// they follow the active skin.
		int color = skinManager.getColor(context, "titlebar_back");
		contentView.setBackgroundColor(color);
		Drawable barbut = skinManager.getDrawable(context, "barbut_selector");
		imageLeft.setBackgroundDrawable(barbut);
	}

}
