/*
 * Lists location points, each row showing a name, an address and a check mark on the chosen row.
 * Rows reuse a PoiViewHolder kept in the view tag, and each text has the word "null" removed
 * before display. The chosen row is set by index through setSelectedIndex and starts as -1, which
 * matches no row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.LocPoiBean;

import java.util.List;

/**
 * poi地址信息适配器
 */
public class LocationPoiAdapter extends BaseAdapter {

	/**
	 * 定义布局加载器
	 */
	private LayoutInflater inflater = null ;
	/**
	 * 定义poi站点
	 */
	private List<LocPoiBean> pois = null ;
	/**
	 * 定义选中项的下标
	 */
	private int selectedIndex = -1 ;
	
	/**
	 * 构造方法
	 * @param context
	 * @param pois
	 */
	public LocationPoiAdapter( Context context , List<LocPoiBean> pois ) {
		inflater = LayoutInflater.from( context ) ;
		this.pois = pois ;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.pois != null ? this.pois.size() : 0 ;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem( int position ) {
		return this.pois != null ? this.pois.get( position ) : null ;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId( int position ) {
		// Every row reports id 0.
		return 0 ;
	}

	/**
	 * 获取List项
	 */
	@Override
	public View getView( int position , View convertView , ViewGroup parent ) {
		PoiViewHolder item = null ;
		
		if ( convertView == null ) {
			convertView = inflater.inflate( R.layout.location_list_item , null ) ;
			item = new PoiViewHolder() ;
			item.detail = (TextView) convertView.findViewById( R.id.location_poi_detail ) ;
			item.name = (TextView) convertView.findViewById( R.id.location_poi_name ) ;
			item.selectFlag = (ImageView) convertView.findViewById( R.id.location_select_flag ) ;
			convertView.setTag( item ) ;
		} else {
			item = (PoiViewHolder) convertView.getTag() ;
		}
		
		LocPoiBean tmpItem = this.pois.get( position ) ;
		String addr = tmpItem.getAddr() ;
		String name = tmpItem.getName() ;
		// Every "null" substring is removed before trimming, e.g. "null Park Road " becomes "Park
		// Road"; a null address shows as empty text.
		if ( addr != null ) {
			if (addr.contains("null")) {
				addr = addr.replace("null", "").trim();
			} else {
				addr = addr.trim();
			}
			item.detail.setText( addr ) ;
		} else {
			item.detail.setText( "" ) ;
		}
		// The name gets the same cleaning as the address.
		if ( name != null ) {
			if (name.contains("null")) {
				name = name.replace("null", "").trim();
			} else {
				name = name.trim();
			}
			item.name.setText( name ) ;
		} else {
			item.name.setText( "" ) ;
		}
		// The flag is set on both branches because a recycled row may still show it.
		if ( position == this.selectedIndex ) {
			item.selectFlag.setVisibility( View.VISIBLE ) ;
		} else {
			item.selectFlag.setVisibility( View.GONE ) ;
		}
		
		return convertView;
	}

	/**
	 * 设置新的list数据
	 */
	public void setPois( List<LocPoiBean> pois ) {
		this.pois = pois ;
		// Passing null clears the data, and the list is notified either way.
		notifyDataSetChanged() ;
	}

	/**
	 * 设置选中项
	 * @param selectedIndex
	 */
	public void setSelectedIndex( int selectedIndex ) {
		// The mark moves only when rows are redrawn, as this does not notify the list.
		this.selectedIndex = selectedIndex;
	}
	
	/**
	 * poi holder
	 */
	public class PoiViewHolder {
		public ImageView selectFlag ;
		public TextView detail ;
		public TextView name ;
	}
	
}
