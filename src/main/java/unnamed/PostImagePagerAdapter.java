/*
 * Feeds a ViewPager with one zoomable image page per PostDetailTypeBean. instantiateItem inflates
 * a page, shows a placeholder and asks the shared NetImageLoader for the image. A bitmap returned
 * at once is shown directly. Otherwise the loader's callbacks later find the image view, spinner
 * and progress text through tags derived from the item key and update them. destroyItem removes
 * pages from the pager, and this adapter's LruBitmapCache draws bitmaps and drawables into the
 * PhotoView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.PhotoView;

import java.util.List;

public class PostImagePagerAdapter extends PagerAdapter{
	private Context context;
	/**
	 * Backing list: its size is the page count and each position maps to one element.
	 */
	private List<PostDetailTypeBean>items;
	/**
	 * Callbacks search this pager by tag, since the views captured when the page was built may
	 * already be gone.
	 */
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private NetImageLoader imageLoader;
	/**
	 * Each adapter creates its own cache; it is not shared between adapters.
	 */
	private BitmapCache memoryCache = new LruBitmapCache(500);
	private boolean isEditable;
	public PostImagePagerAdapter(Context context,List<PostDetailTypeBean>items,
			final ViewPager viewPager,boolean isEditable) {
		imageLoader = NetImageLoader.getInstance();
		this.context=context;
		this.items=items;
		inflater = LayoutInflater.from(this.context);
		this.viewPager=viewPager;
		this.isEditable=isEditable;
		// The loader is a singleton, and init is called again each time an adapter is built.
		imageLoader.init(this.context);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page is identified by its root view, because instantiateItem returns the inflated
		// layout itself.
		return arg0.equals(arg1);
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	public int getItemCount(){
		return items.size();
	}
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		PhotoView imageView = (PhotoView)imageLayout.findViewById(io.rong.app.R.id.image);
		ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		TextView progressTxt = (TextView)imageLayout.findViewById(R.id.progress);
		// An exception from adding the page is printed, and the layout is still returned.
		try {
			((ViewPager) view).addView(imageLayout, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final PostDetailTypeBean post=items.get(position);
		imageView.setImageResource(R.drawable.nopic);
		// For msg "a.jpg" at position 3 the key is "a.jpg_detail_3", the spinner tag is
		// "a.jpg_detail_3_spinner" and the progress tag is "a.jpg_detail_3_progress". Including
		// the position keeps two pages with the same msg apart, while listImgKey leaves it out.
		final String imgKey=post.getMsg()+"_detail_"+position;
		String listImgKey=post.getMsg()+"_list";
		final String imgName=post.getMsg();
		imageView.setTag(imgKey);
		spinner.setTag(imgKey+"_spinner");
		progressTxt.setTag(imgKey+"_progress");

		// Views are looked up by tag because the pager may have recycled them by the time a callback fires
		Bitmap bitmap=imageLoader.loadBitmap(imgKey, listImgKey,imgName, ImageOptions.ImageType.TYPE_1,"_thumb", 0, 0, false, new ImageLoadCallback() {
			@Override
			public void onLoadStart(Object key, String url) {
				View spinner=viewPager.findViewWithTag(key+"_spinner");
				if (spinner != null&&(spinner instanceof ProgressBar)) {
					ProgressBar sp=(ProgressBar)spinner;
					if(sp!=null){
						sp.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onLoadProgress(Object key, String url, long total, long size) {
				View progress=viewPager.findViewWithTag(key+"_progress");
				if (progress != null&&(progress instanceof TextView)) {
					TextView pro=(TextView)progress;
					if(pro!=null){
						// size is shown as given, followed by "%"; total is not used in the text.
						pro.setText(size+"%");
						pro.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onLoadComplete(Object key, String url, Bitmap bitmap) {
				// If the page was destroyed before loading finished, these lookups return null and
				// no view is touched.
				View v=viewPager.findViewWithTag(key);
				View spinner=viewPager.findViewWithTag(key+"_spinner");
				View progress=viewPager.findViewWithTag(key+"_progress");
				PhotoView iv=null;
				if (v != null&&(v instanceof PhotoView)) {
					iv=(PhotoView)v;
				}
				ProgressBar sp=null;
				if (spinner != null&&(spinner instanceof ProgressBar)) {
					sp=(ProgressBar)spinner;
				}
				TextView pro=null;
				if (progress != null&&(progress instanceof TextView)) {
					pro=(TextView)progress;
				}
				// A recycled bitmap is handled like a missing one, so the failure image is shown
				// instead.
				if(iv!=null&&bitmap!=null&&!bitmap.isRecycled()){
					if(sp!=null){
						sp.setVisibility(View.GONE);
					}
					if(pro!=null){
						pro.setVisibility(View.GONE);
					}
					memoryCache.display(bitmap, iv);
				}else if(iv!=null&&(bitmap==null||bitmap.isRecycled())){
					if(sp!=null){
						sp.setVisibility(View.GONE);
					}
					if(pro!=null){
						pro.setVisibility(View.GONE);
					}
					memoryCache.display(R.drawable.load_pic_fail, iv);
				}
			}

			@Override
			public void onLoadFailed(Object key, String url, ImageLoadError error) {
				View spinner=viewPager.findViewWithTag(key+"_spinner");
				if (spinner != null&&(spinner instanceof ProgressBar)) {
					ProgressBar sp=(ProgressBar)spinner;
					if(sp!=null){
						sp.setVisibility(View.GONE);
					}
				}
				View v=viewPager.findViewWithTag(key);
				if (v != null&&(v instanceof PhotoView)) {
					PhotoView iv=(PhotoView)v;
					memoryCache.display(R.drawable.load_pic_fail, iv);
				}
			}
		});
		// A non-null result is displayed at once with the indicators hidden; a null result keeps
		// the placeholder until a callback arrives.
		if(bitmap!=null){
			spinner.setVisibility(View.GONE);
			progressTxt.setVisibility(View.GONE);
			memoryCache.display(bitmap, imageView);
		}
		return imageLayout;
	}
	/**
	 * Removes the page's root view, the same object instantiateItem returned for this position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
