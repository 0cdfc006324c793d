/*
 * Backs a grid of picture tiles for adding and uploading images. The constructor and setData both
 * rebuild one list from a map of beans, placing each bean at the index its getPosition() names and
 * the bean with position -1 in the last slot. getView reads that list, sizes each tile square, and
 * shows either the add-picture tile or a thumbnail with an upload-state overlay. The thumbnail
 * loads asynchronously, and its callbacks find the target view in the grid by tag. Taps go to the
 * AddPicCallback, which opens picture selection, opens edit for a bean's position, or runs the
 * default action from the upload control.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加图片
 * 信息适配器
 * 
 */
public class AddPicAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Ordered tile data where index i is grid cell i; after each rebuild its size equals the map
	 * size.
	 */
	private List<AddPicItemBean> items = new ArrayList<AddPicItemBean>();
	private GridView gridView = null;
	/** onClick callback */
	private AddPicCallback callback = null;
	/** 图片缓存 */
	LocalImageLoader imageLoader = LocalImageLoader.getInstance();
	
	
	/**
	 * 构造方法
	 * @param context 当前context
	 * @param picMap AddPicItemBean数据集
	 * @param gridView 图片gridview
	 * @param callback 单击事件回调对象
	 */
	public AddPicAdapter(Context context, HashMap<String,AddPicItemBean> picMap, 
			GridView gridView, AddPicCallback callback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		// Blank beans go in first so that remove/add at any index below the map size is valid;
		// without them the placements below would go out of bounds.
		for(int i=0; i<picMap.size(); i++){
			items.add(new AddPicItemBean());
		}
		
		// Each entry replaces the blank at its position, so the size never changes. Example: three
		// beans with positions 0, 1 and -1 give [bean0, bean1, bean(-1)]. A position at or past
		// the map size throws IndexOutOfBoundsException. Two beans with one position leave the
		// later one there, in HashMap iteration order, and a blank elsewhere.
		for(Map.Entry<String, AddPicItemBean> entry : picMap.entrySet()) {
            String key = entry.getKey();
            AddPicItemBean picItem = picMap.get(key);
            int pos = picItem.getPosition();
            if(-1 != pos) {
            	items.remove(pos);
            	items.add(pos, picItem);
            } else {
            	items.remove(picMap.size()-1);
            	items.add(picMap.size()-1,picItem);
            }
        }
		this.gridView = gridView;
		this.callback = callback;
		imageLoader.init(context);
	}
	
	
	/**
	 * 获取AddPicListItem个数的方法
	 * @return int
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 返回指定索引的AddPicListItem的方法
	 * @param position AddPicListItem索引
	 * @return Object
	 */
	@Override
	public Object getItem(int position) {
		// A position equal to the list size, one past what getCount reports, yields a fresh plain
		// Object instead of throwing; any other out-of-range position still throws.
		return position == items.size() ? 
				new Object() : items.get(position);
	}

	/**
	 * 返回指定索引的AddPicListItem的ID方法
	 * @param position AddPicListItem索引
	 * @return long
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置AddPicListItem数据的方法
	 * @param picMap AddPicItemBean数据集
	 */
	public void setData(HashMap<String,AddPicItemBean> picMap) {
		items.clear();
		//此处注意必须进行实例化处理
		for(int i=0; i<picMap.size(); i++){
			AddPicItemBean item = new AddPicItemBean();
			items.add(item);
		}
		for(Map.Entry<String, AddPicItemBean> entry : picMap.entrySet()) {
            String key = entry.getKey();
            AddPicItemBean picItem = picMap.get(key);
            int pos = picItem.getPosition();
            if(-1 != pos) {
            	items.remove(pos);
            	items.add(pos, picItem);
            } else {
            	items.remove(picMap.size()-1);
            	items.add(picMap.size()-1,picItem);
            }
        }
		// Placement follows the constructor's rules; this notify makes the grid redraw its cells.
		this.notifyDataSetChanged();
	}

	/**
	 * 编辑 AddPicListItem 方法
	 * @param position AddPicListItem索引
	 * @param convertView View
	 * @param parent ViewGroup
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("AddPicAdapter--getView=>" + position);
		PicHolder picHolder = null;
		
		if(convertView == null) {
			picHolder = new PicHolder();
			convertView = inflater.inflate(R.layout.add_pic_item, null);
			picHolder.uploadStateLayout = (RelativeLayout) convertView.findViewById(R.id.upload_state_layout);
			picHolder.picLayout = (RelativeLayout) convertView.findViewById(R.id.pic_layout);
			picHolder.picImage = (ImageView)convertView.findViewById(R.id.pic_img);
			picHolder.progressView = (TextView) convertView.findViewById(R.id.progress_view);
			picHolder.uploadControl = (ImageButton) convertView.findViewById(R.id.upload_control);
			 
			convertView.setTag(picHolder);
		} else {
			picHolder = (PicHolder)convertView.getTag();
		}
		AddPicItemBean bean = items.get(position);
		// Resetting to the add-picture icon first keeps a recycled cell from showing another
		// picture's thumbnail while the new load runs.
		picHolder.picImage.setImageResource(R.drawable.add_pic_icon);
		
		// Both layouts get this edge as width and height, so each tile is square and the overlay
		// covers it exactly.
		int edge = GridSizes.getItemEdge(gridView, context, 5);
		ViewGroup.LayoutParams paramPL = picHolder.picLayout.getLayoutParams();
		paramPL.height = edge;
		paramPL.width = edge;
		ViewGroup.LayoutParams paramUSL = picHolder.uploadStateLayout.getLayoutParams();
		paramUSL.height = edge;
		paramUSL.width = edge;
		
		picHolder.uploadStateLayout.setTag(bean.getPicPath()+"upload_state_layout");
		picHolder.progressView.setTag(bean.getPicPath()+"progress_view");
		picHolder.uploadControl.setTag(bean.getPicPath()+"upload_control");
		
		
		if(!bean.isAddPic()) {//显示添加图片图片项
			picHolder.uploadStateLayout.setVisibility(View.GONE);
			
			picHolder.picImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.openPicSelect();
				}
			});
		} else {//显示图片项
			// Status 1 shows a fixed 100% without the control. Status 2 shows the bean's progress
			// with the control. Status 3 shows the progress, or 0% when it is null or empty. Any
			// other status changes none of these overlay views.
			if(bean.getUploadStatus() == 1) {
				picHolder.uploadStateLayout.setVisibility(View.VISIBLE);
				picHolder.progressView.setVisibility(View.VISIBLE);
				picHolder.uploadControl.setVisibility(View.GONE);
				picHolder.progressView.setText("100%");
			} else if(bean.getUploadStatus() == 2) {
				picHolder.uploadStateLayout.setVisibility(View.VISIBLE);
				picHolder.progressView.setVisibility(View.VISIBLE);
				picHolder.uploadControl.setVisibility(View.VISIBLE);
				picHolder.progressView.setText(bean.getProgress());
			} else if(bean.getUploadStatus() == 3) {
				picHolder.uploadStateLayout.setVisibility(View.VISIBLE);
				picHolder.progressView.setVisibility(View.VISIBLE);
				picHolder.uploadControl.setVisibility(View.GONE);
				if(bean.getProgress()!=null && !"".equals(bean.getProgress())) {
					picHolder.progressView.setText(bean.getProgress());
				} else {
					picHolder.progressView.setText("0%");
				}
			}
			int reqWidth = GridSizes.getItemEdge(gridView, context, 3);
			// Because the key includes the adapter position, a recycled ImageView gets a new tag,
			// and a late callback's findViewWithTag no longer finds it, so the result cannot land
			// in the wrong cell.
			String loadview_key = bean.getPicPath() + "_grid"+"_"+position;
			picHolder.picImage.setTag(loadview_key);
			String component_key = bean.getPicPath() + "_grid";
			Bitmap bitmap = imageLoader.loadBitmap(loadview_key, 
					component_key, bean.getPicPath(), 
					ImageOptions.ImageType.TYPE_3, "_thumb", 1, 
					reqWidth, reqWidth, true, new ImageLoadCallback() {
						
						@Override
						public void onLoadComplete(Object keyedTag, String key, Bitmap bitmap) {
							View view = gridView.findViewWithTag(keyedTag);
							if(view != null && view instanceof ImageView) {
								((ImageView)view).setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadFailed(Object keyedTag, String key, ImageLoadError error) {
							View view = gridView.findViewWithTag(keyedTag);
							if(view != null && view instanceof ImageView) {
								((ImageView)view).setImageResource(R.drawable.local_loading);
							}
						}
					});
			// A non-null return is shown at once; a null one leaves the icon until a callback
			// fires.
			if(bitmap != null) {
				picHolder.picImage.setImageBitmap(bitmap);
			}
			
			// Passes the bean's stored position, not the adapter position; for the bean placed in
			// the last slot this is -1.
			picHolder.picImage.setOnClickListener(new PicClickListener(bean.getPosition()));
			picHolder.uploadControl.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					callback.onDefaultAction();
				}
				
			});
		}
		
		
		return convertView;
	}
	
	
	
	class PicClickListener implements View.OnClickListener {
		
		private int position = 0;
		
		 public PicClickListener(int position) {
			 this.position = position;
		 }
		 
		 public void onClick(View v) {
			 callback.openPicEdit(position);
		 }
	}
	
	
	/**
	 * PicHolder内部类：用于维护生成图片预览
	 * 
	 *
	 */
	class PicHolder {
		public RelativeLayout uploadStateLayout;
		public RelativeLayout picLayout;
		public ImageView picImage;
		public TextView progressView;
		public ImageButton uploadControl;
	}
}
