/*
 * Builds and shows dropdown menus in PopupWindows anchored to a view, each holding a ListView of
 * title strings. A chosen position is reported through OnMenuItemSelectedListener and the popup is
 * dismissed. showDropdown keeps its window in the static popupWindow field, which
 * MenuItemClickListener later dismisses through dismissPopup. showSelectDropdown uses a local
 * window and SelectMenuAdapter, which marks one index with an icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import java.util.List;

public class PopupMenuUtil {

	/**
	 * Holds the popup from the latest showDropdown call; dismissPopup acts on whatever it holds.
	 */
	public static PopupWindow popupWindow = null;

	public interface OnMenuItemSelectedListener {
		public abstract void onItemSelected(int position);
	}

	/**
	 * <h4> 
	 *  下拉式 弹出 pop菜单
	 *  @param context 
	 *  @param titels 
	 *  @param listener 
	 */
	public static void showDropdown(final Context context, View anchor, final List<String> titels, final OnMenuItemSelectedListener listener) {
		// 50 dp converted to pixels, e.g. density 2 gives 100 px, and the window is set 20 px
		// wider, 120.
		int w = (int) ((50) * context.getResources().getDisplayMetrics().density); //宽  
		popupWindow = new PopupWindow(context);
		final PopupWindow shown = popupWindow;
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the field only if it still holds this window, so dismissing an older
				// popup cannot null a newer one shown since.
				if (popupWindow == shown) {
					popupWindow = null;
				}
			}
		});
		popupWindow.setWidth(w + 20);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = new ListView(context);
		listView.setPadding(0, 10, 10, 0);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		// An empty bitmap divider 20 px high leaves transparent gaps between items.
		Drawable drawableLine = new BitmapDrawable();
		listView.setDivider(drawableLine);
		listView.setDividerHeight(20);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setAdapter(new TextMenuAdapter(context, titels, listener));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismisses before notifying, so the listener may open another popup without this
				// one being dismissed afterwards.
				popupWindow.dismiss();
				listener.onItemSelected(position);
			}
		});
		popupWindow.setContentView(listView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.update();
		popupWindow.showAsDropDown(anchor);
	}


	/**
	* Dropdown menu that marks the item at selectIndex
	* <h4>
	* 
	* @param context
	* @param anchor
	* @param titels
	* @param listener
	* @param selectIndex
	*/
	public static void showSelectDropdown(final Context context, View anchor,
			final List<String> titels, final OnMenuItemSelectedListener listener, int selectIndex) {
		// Held locally, not in the static field, so dismissPopup never closes this menu.
		final PopupWindow popup = new PopupWindow(context);
		// One third of the screen width, e.g. 1080 px gives 360 px.
		popup.setWidth(context.getResources().getDisplayMetrics().widthPixels / 3);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.common_ic_pulldown);
		listView.setPadding(10 , 0, 10, 0);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setSelector(R.drawable.pulldown_list_menu_selector);
		listView.setDivider(context.getResources().getDrawable(R.drawable.common_ic_pulldown_line));
		listView.setDividerHeight(2);
		listView.setAdapter(new SelectMenuAdapter(context, titels, selectIndex));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				popup.dismiss();
				listener.onItemSelected(position);
			}

		});
		popup.setContentView(listView);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		popup.update();
		popup.showAsDropDown(anchor, 0, 0);
	}

	
	/**
	 * Creates a fixed-size 50 by 40 dp white, centred TextView per row, without reusing
	 * convertView.
	 */
	public static class TextMenuAdapter extends BaseAdapter {

		List<String> titels = null;
		Context context = null;
		OnMenuItemSelectedListener listener = null;
		int itemWidth = 0;
		int itemHeight = 0;

		public TextMenuAdapter(Context c, List<String> titels,
				OnMenuItemSelectedListener l) {
			context = c;
			this.titels = titels;
			listener = l;
			itemWidth = (int) ((50) * context.getResources().getDisplayMetrics().density);
			itemHeight = (int) ((40) * context.getResources().getDisplayMetrics().density);
		}
		@Override
		public int getCount() {
			return titels.size();
		}

		@Override
		public Object getItem(int position) {
			return titels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = new TextView(context);
			item.setBackgroundResource(R.drawable.common_btn_more_selector);
			item.setText(titels.get(position));
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.WHITE);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
			item.setLayoutParams(lp);
			// Each row also carries its own click handler, which notifies the listener and then
			// dismisses the popup held in the static field.
			item.setOnClickListener(new MenuItemClickListener(listener, position));
			return item;
		}
	}

	static class MenuItemClickListener implements View.OnClickListener {
		int position = 0;
		OnMenuItemSelectedListener listener = null;

		public MenuItemClickListener(OnMenuItemSelectedListener l, int p) {
			position = p;
			listener = l;
		}

		@Override
		public void onClick(View v) {
			// Notifies before dismissing; dismissPopup does nothing when no popup is held.
			listener.onItemSelected(position);
			PopupMenuUtil.dismissPopup();
		}
	}

	public static class SelectMenuAdapter extends BaseAdapter {

		List<String> titels = null;
		Context context = null;
		/**
		 * Only the row with this position shows the mark; -1 or an out-of-range index marks none.
		 */
		private int selectedIndex = -1; // 用来区分当前视图是否需要选中

		public SelectMenuAdapter(Context c, List<String> titels, int selectedIndex) {
			context = c;
			this.titels = titels;
			this.selectedIndex = selectedIndex;
		}
		@Override
		public int getCount() {
			return titels.size();
		}

		@Override
		public Object getItem(int position) {
			return titels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.popupwindow_list_text_layout, null);
				holder.selectMarkIcon = (ImageView) convertView
						.findViewById(R.id.select_mark_icon);
				holder.menuName = (TextView) convertView.findViewById(R.id.menu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.menuName.setText(titels.get(position));
			// Visibility is set in both branches because a recycled row keeps its old state;
			// INVISIBLE keeps the icon's space so titles stay aligned.
			if (selectedIndex == position) { // 需要被选中
				holder.selectMarkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectMarkIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;

		}

		/**
		 * <h4>View  持有类 </h4>
		 */
		class ViewHolder {
			ImageView selectMarkIcon;
			TextView menuName;
		}

	}

	private static void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
