/*
 * Lists picture folders; each row shows "name(count)" and a thumbnail of the folder's first
 * picture. getView starts a local thumbnail load keyed by path and position. The callbacks find
 * the row's ImageView in the ListView by tag. Through the LruBitmapCache they show either the
 * bitmap or, on failure, the local_loading drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PicFileDetailBean;

import java.util.List;

/**
 * 图片所在文件夹列表 数据适配器
 * 
 */
public class PicFileAdapter extends BaseAdapter {

	private Context context = null;
	private List<PicFileDetailBean> files = null;
	/** 当前ListView */
	private ListView listView = null;
	/** 图片异步加载 */
	private LocalImageLoader imageLoader = LocalImageLoader.getInstance();
	private BitmapCache imageCache = new LruBitmapCache(50);

	/**
	 * 构造函数
	 * @param context 当前context
	 * @param files 文件夹列表数据
	 * @param listview 当前ListView对象
	 */
	public PicFileAdapter(Context context, ListView listview, 
			List<PicFileDetailBean> files) {
		this.context = context;
		this.files = files;
		this.listView = listview;
	}

	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicFileHolder holder = null;
		if(convertView == null) {
			holder = new PicFileHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_file_item, null);
			holder.fileImage = (ImageView) convertView.findViewById(R.id.pic_file_img);
			holder.detailText = (TextView) convertView.findViewById(R.id.pic_file_detail);
			convertView.setTag(holder);
		} else {
			holder = (PicFileHolder) convertView.getTag();
		}
		
		
		PicFileDetailBean fileBean = files.get(position); 
		// For example, a folder named Camera holding 12 pictures shows Camera(12).
		holder.detailText.setText(fileBean.getFileName()+"("+fileBean.getCounts()+")");
		
		String picPath = fileBean.getFirstPicPath();
		// The position in the key keeps a recycled row from receiving a callback meant for the row
		// it showed before.
		String list_key = picPath + "_pic_file_list" +"_"+position;
		holder.fileImage.setTag(list_key);
		String component_key = picPath + "_pic_file_list";
		// The requested size is the image view's declared layout width, used for both sides; a
		// MATCH_PARENT or WRAP_CONTENT width would pass -1 or -2.
		int edgeLength = holder.fileImage.getLayoutParams().width;
		Bitmap bitmap = imageLoader.loadBitmap(list_key, component_key, 
				picPath, ImageOptions.ImageType.TYPE_3, "_thumb", 1, 
				edgeLength, edgeLength, true, new ImageLoadCallback() {
					
					@Override
					public void onLoadComplete(Object keyedTag, String key, Bitmap bitmap) {
						View view = listView.findViewWithTag(keyedTag);
						if(view != null && view instanceof ImageView) {
							ImageView imageView = (ImageView)view;
							imageCache.display(bitmap, imageView);
						}
					}

					@Override
					public void onLoadFailed(Object keyedTag, String key, ImageLoadError error) {
						View view = listView.findViewWithTag(keyedTag);
						if(view != null && view instanceof ImageView) {
							ImageView imageView = (ImageView)view;
							imageCache.display(R.drawable.local_loading, imageView);
						}
					}
				});
		if(bitmap != null) {
			imageCache.display(bitmap, holder.fileImage);
		} else {
			// Clearing the drawable when nothing is ready keeps a recycled row from showing the
			// previous folder's thumbnail.
			holder.fileImage.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	final class PicFileHolder {
		public ImageView fileImage;
		public TextView detailText;
	}

}
