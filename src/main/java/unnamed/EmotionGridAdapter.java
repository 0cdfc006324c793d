/*
 * Binds a list of EmotBean items to grid cells, each showing a face image from the shared
 * NetImageLoader and a selection marker. getView reuses cells through ViewHolder and tags the face
 * view with its bean and URL. It shows a bitmap at once when the loader returns one; otherwise the
 * cell is cleared, and the callback later finds the view by tag in the grid and passes the bitmap
 * to the cache to display.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.EmotBean;

import java.util.List;

public class EmotionGridAdapter extends BaseAdapter {

	private List<EmotBean> emotions = null;
	private BitmapCache memoryCache = new LruBitmapCache(500);
	private NetImageLoader imageLoader = NetImageLoader.getInstance();

	private Context context;
	private GridView gridView;

	public EmotionGridAdapter(Context c, List<EmotBean> emotions, GridView gridView) { // 初始化
		this.context = c;
		this.emotions = emotions;
		this.gridView = gridView;
		// The loader is a shared instance, yet init runs again with the given context every time
		// an adapter is created.
		imageLoader.init(context);
	}

	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.sign_grid_adapter_view, null);

			holder.faceView = (ImageView) convertView.findViewById(R.id.sign_face);
			holder.selectedView = (ImageView) convertView.findViewById(R.id.sign_selected_face);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.selectedView.setTag(position);
		
		// findViewWithTag in the callback compares tags with equals, so a late result only lands
		// on a cell whose face view still carries a matching tag. A recycled cell is retagged here
		// before its load starts.
		holder.faceView.setTag(emotions.get(position));
		holder.faceView.setTag(R.id.img_url_id, emotions.get(position).getImgurl());
		String key = emotions.get(position).getImgurl();
		Bitmap bitmap = imageLoader.loadBitmapByUrl(emotions.get(position), 
				key, ImageOptions.ImageType.TYPE_0
		          ,null,0, 0, true, new ImageLoadCallback() {
		        
				@Override
				public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
					ImageView imgView = (ImageView) gridView.findViewWithTag(tag);
					if (imgView != null) {
						memoryCache.display(bitmap, imgView);
					}
				}
			});
		if (bitmap != null) {
			memoryCache.display(bitmap, holder.faceView);
		} else {
			// Clearing keeps a recycled cell from showing the previous item's face while its own
			// image is pending.
			holder.faceView.setImageDrawable(null);
		}
		// Only the first cell shows the selection marker; every other cell sets it to GONE, which
		// also resets recycled cells.
		if(position == 0){
			holder.selectedView.setVisibility(View.VISIBLE);
		} else {
			holder.selectedView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	final class ViewHolder {
		public ImageView faceView;
		public ImageView selectedView;
	}
	


}
