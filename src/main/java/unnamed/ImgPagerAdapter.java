/*
 * Supplies full-size pictures to an AdGallery as an endless strip. getCount reports
 * Integer.MAX_VALUE, and every position is reduced modulo the real list size to pick a bean whose
 * message holds the image URL. getView reuses a holder, tags the image view with a
 * position-specific key and the URL, and requests the bitmap from the network loader. The callback
 * then finds the view in the gallery by tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.view.AdGallery;

/**
 * 大图切换适配器
 * 用于大图图片项生成
 * 
 * 
 */
public class ImgPagerAdapter extends BaseAdapter {
	/** 图片列表数据 */
	private ImgListBean imgList = null;
	/** 当前适配器上下文 */
	private Context context = null;
	private AdGallery gallery = null;
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	/** 布局管理器 */
	private LayoutInflater inflater = null;

	/**
	 * 重写父类构造方法
	 * @param context 当前Context
	 * @param imgList ImgListBean数据集
	 * @param gallery 画廊控件
	 */
	public ImgPagerAdapter(final Context context, ImgListBean imgList, AdGallery gallery) {
		this.imgList = imgList;
		this.gallery = gallery;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		imageLoader.init(context);
	}

	
	@Override
	public int getCount() {
		// An effectively unbounded count lets the gallery scroll on; getItem and getView map
		// positions back with the modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 images, position 3 returns image 0 and position 4 returns image 1.
		// An empty list throws on the modulo.
		return imgList.getImgList().get(position%getRealCount());
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw gallery position, so two positions showing the same image have different
		// IDs.
		return position;
	}
	
	public int getRealCount() {
		return this.imgList.getImgList().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicShowHolder picShowHolder = null;
		if (convertView == null) {
			picShowHolder = new PicShowHolder();
			convertView = inflater.inflate(R.layout.pic_show_item, null);
			picShowHolder.picView = (ImageView)convertView.findViewById(R.id.pic);
			picShowHolder.loadBar = (ProgressBar)convertView.findViewById(R.id.load_bar);
			
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			convertView.setTag(picShowHolder);
		} else {
			picShowHolder = (PicShowHolder) convertView.getTag();
		}
		PostDetailTypeBean bean = imgList.getImgList().get(position%getRealCount());
		String picUrl = bean.getMsg();
		
		// The position makes this tag differ between cells showing the same URL, so a callback
		// reaches only a view still bound to this position.
		String list_key = picUrl + "_list" +"_"+position;
		String component_key = picUrl + "_list";
		picShowHolder.picView.setTag(list_key);
		picShowHolder.picView.setTag(R.id.img_url_id, picUrl);
		final PicShowHolder loadHolder = picShowHolder;
		if(picUrl!=null && !"".equals(picUrl)) {
			Bitmap bitmap = imageLoader.loadBitmap(list_key, 
					component_key, picUrl, ImageOptions.ImageType.TYPE_1, 
					"_thumb", 0, 0, true, new ImageLoadCallback() {

						@Override
						public void onLoadComplete(Object keyedTag, String key,
								Bitmap bitmap) {
							ImageView pic = (ImageView) gallery.findViewWithTag(keyedTag);
							if (pic != null) {
								pic.setImageBitmap(bitmap);
								// The progress bar is hidden only when the view found by tag is
								// still this holder's image view.
								if (pic == loadHolder.picView) {
									loadHolder.loadBar.setVisibility(View.GONE);
								}
							}
						}
				
			});
			// A bitmap returned at once is shown immediately and the progress bar is hidden.
			if (bitmap != null) {
				picShowHolder.loadBar.setVisibility(View.GONE);
				picShowHolder.picView.setImageBitmap(bitmap);
			}
		}
		
		return convertView;
	}
	
	
	
	/**
	 * PicShowHolder内部类：用于维护生成图片展示
	 * 
	 *
	 */
	class PicShowHolder {
		 public ImageView picView;
		 public ProgressBar loadBar;
	}
}
