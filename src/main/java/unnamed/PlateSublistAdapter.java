/*
 * Shows a board's sub-forums as a simple list, binding each row from a HomeChildren with its title
 * and today's post count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.HomeChildren;

import java.util.List;

/**
 * 版块列表子项数据适配器
 * 用于对版块下面子项数据的适配
 * 
 */
public class PlateSublistAdapter extends BaseAdapter {
	
	/** 布局管理对象 */
	private LayoutInflater inflater = null;
	/** 版块子项列表数据 */
	private List<HomeChildren> children = null;
	
	
	/**
	 * 构造函数
	 * @param context 上下文Context
	 * @param children 子项数据集
	 */
	public PlateSublistAdapter(Context context, List<HomeChildren> children) {
		this.inflater = LayoutInflater.from(context);
		this.children = children;
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear instead of failing.
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set.
		return children != null ? children.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs cannot tell rows apart.
		return 0;
	}
	
	/**
	 * 生成列表项View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlateHolder holder = null;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.plate_sublist_item, null);
			holder = new PlateHolder();
			holder.childName = (TextView) convertView.findViewById(R.id.childname);
			holder.todayPosts = (TextView) convertView.findViewById(R.id.todayposts);
			convertView.setTag(holder);
		} else {
			holder = (PlateHolder) convertView.getTag();
		}
		// Needs a non-null list; with a null list getCount is 0, so this line is not reached.
		HomeChildren child = children.get(position);
		holder.childName.setText(child.getTitle());
		holder.todayPosts.setText(child.getTodayposts());
		
		return convertView;
	}
	
	
	/**
	 * 内部类：列表项视图说明类
	 * 用于维护列表项视图
	 * 
	 *
	 */
	public class PlateHolder {
		public TextView childName;
		public TextView todayPosts;
	}

}
