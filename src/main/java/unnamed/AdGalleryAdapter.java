/*
 * Feeds a Gallery with ad images it can scroll through without end, and runs automatic scrolling
 * on a scheduled task. getCount reports a huge count and getItem folds each position back onto the
 * ad list. getView builds a CENTER_CROP ImageView, shows a placeholder and asks the shared
 * NetImageLoader for the picture. A bitmap that arrives later is matched back to its view by its
 * tag key through gallery.findViewWithTag. start always calls stop first, so each adapter runs at
 * most one timer at a time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AdBean;

import java.util.List;
import java.util.TimerTask;

/**
 * Gallery that scrolls without end. getCount reports Integer.MAX_VALUE when there are ads (0
 * otherwise), and positions wrap onto the ad list by modulo.
 */
public class AdGalleryAdapter extends BaseAdapter {

	private TaskScheduler timer = null;
	private TimerTask timerTask = null;
	/**
	 * Share of the screen width used as the row height; 0.6f picks the wide placeholder in
	 * getView, and any other value picks the narrow one.
	 */
	private float scale = 1f;
	/**
	 * Each placeholder is loaded on first use, and the same Drawable is then reused for every row.
	 */
	private Drawable placeholderWide = null;
	private Drawable placeholderNarrow = null;
	private Context context;
	private List<AdBean> ads;
	private Gallery gallery;
	private NetImageLoader imageLoader = NetImageLoader.getInstance();

	public void start(Handler handler)
	{
		stop();
		
		timer = new TaskScheduler();
		// The task gets the handler, gallery and timer it works with; it first runs after 5000 ms
		// and then every 5000 ms.
		timerTask = new AutoScrollTask(context, handler, gallery, timer, 5000L, 5000L);
		timer.schedule(timerTask, 5000L, 5000L);
	}
	
	public void stop()
	{
		if(timer != null && timer.getTimer() != null)
			timer.getTimer().cancel();
		
		if(timerTask != null)
			timerTask.cancel();
		
		// Clearing both fields lets the next start build a fresh timer and task instead of reusing
		// cancelled ones.
		timer = null;
		timerTask = null;
	}
	
	public AdGalleryAdapter(Context context, List<AdBean> ads, Gallery gallery, float scale) {
		super();
		this.context = context;
		this.ads = ads;
		this.gallery = gallery;
		this.scale = scale;
		this.imageLoader.init(context);
	}
	
	public void setAds(List<AdBean> ads)
	{
		this.ads = ads;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return getAdCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public int getAdCount()
	{
		return this.ads == null ? 0 : this.ads.size();
	}
	
	/**
	 * With 3 ads, position 7 maps to ad 7 % 3 = 1. With no ads it gives null.
	 */
	public Object getItem(int position) {
		return getAdCount() == 0 ? null : ads.get(position % getAdCount());
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int pos, View view, ViewGroup arg2) {
		ViewHolder holder;
		AdBean ad = (AdBean) getItem(pos);
		
		// Only reached when the ad list is null or empty.
		if (ad == null) return null;
		
		if (view == null)
		{
			ImageView img = new ImageView(context);
			// Screen width times scale becomes the row height while the width fills the parent,
			// e.g. a 1080 px wide screen at scale 0.6 gives 648 px.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
			holder = new ViewHolder();
			holder.image = img;
			img.setTag(holder);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
			view = img;
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
	
		ImageView img = holder.image;
		
		String url = ad.getImgUrl();
		// The key carries the position, so two positions showing the same URL are told apart in
		// the callback, e.g. a.jpg at position 7 gives a.jpg_list_7; the default key a.jpg_list is
		// shared by every position.
		String imageKey = ad.getImgUrl() + "_list_" + pos;
		String defaultKey = ad.getImgUrl() + "_list";
		img.setTag(imageKey);

		//ImageView默认图片
		if(scale == 0.6f){
			if(placeholderWide == null)
				placeholderWide = context.getResources().getDrawable(R.drawable.ad_53);
			img.setImageDrawable(placeholderWide);
		}else{
			if(placeholderNarrow == null)
				placeholderNarrow = context.getResources().getDrawable(R.drawable.ad61);
			img.setImageDrawable(placeholderNarrow);
		}
		//设置图片
		if(url != null && !"".equals(url)){
			Bitmap bit = imageLoader.loadBitmap(imageKey, defaultKey, url,
					ImageOptions.ImageType.TYPE_1, "_thumb", 0, 0, true,
					new ImageLoadCallback() {// callback
						@Override
						public void onLoadComplete(Object obj, String imageUrl, Bitmap bitmap) {
							// Looks the view up by the key it was tagged with; if that view has
							// since been bound to another position, its tag differs, the lookup
							// returns null and the bitmap is dropped.
							View view = gallery.findViewWithTag(obj);
							if (view != null && view instanceof ImageView) {
								ImageView image = (ImageView) view;
								if (image != null ) {
									image.setImageBitmap(bitmap);
								}
							}
						}
					});
			// A non-null result means the loader had the picture at hand, so it is shown now;
			// otherwise only the callback sets it.
			if (bit != null) {//默认图片与网络图片切换效果
				img.setImageBitmap(bit);
			}
		}
			return view;
	}

	class ViewHolder {
		ImageView image;
	}
}
