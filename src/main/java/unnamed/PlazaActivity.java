/*
 * Adds an ExpandableListView that fills the given container. loadData asks PlateLoader for the
 * plates, which come back through the handler. init must run before loadData, because the handler
 * uses listView.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torvivex.client.activity7561.R;

/**
 * The community "life" tab: the plates of PlateLoader.loadPlate, grouped and opened, each child
 * opening its deals list.
 */
public class PlazaActivity extends BaseView {
	private ExpandableListView listView;

	public void init(Context context, ViewGroup view) {
		attach(context);
		listView = new ExpandableListView(context);
		// The two -1 values are MATCH_PARENT for width and height.
		view.addView(listView, -1, -1);
	}

	public void loadData() {
		new PlateLoader(context).loadPlate(handler);
	}

	// 261: the plates, 260: none, 258 and 2: no reply
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 261:
				PlateLoader.PlateGroup group = (PlateLoader.PlateGroup) msg.obj;
				// Group rows bind "name" to the groupto view. Child rows bind "name" and "desc" to
				// the title and info views.
				listView.setAdapter(new DealsPlazaAdapter(context, group.getNames(), R.layout.deals_plaza_group,
						new String[] { "name" }, new int[] { R.id.groupto }, group.getChildren(), R.layout.deals_list_item,
						new String[] { "name", "desc" }, new int[] { R.id.deals_item_title, R.id.deals_item_info }, listView));
				// Every group is expanded so that all children show at once.
				for (int i = 0; i < group.getNames().size(); i++) {
					listView.expandGroup(i);
				}
				break;
			// Any code not listed here is ignored without a message.
			case 260:
				showShortToast(R.string.no_data);
				break;
			case 258:
			case 2:
				showShortToast(R.string.no_net_and_check);
				break;
			}
		}
	};
}
