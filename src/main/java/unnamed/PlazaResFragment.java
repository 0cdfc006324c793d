/*
 * Shows a downloadable resource list in a host layout and drives its loading indicator from loader
 * messages. init must run first: it attaches the context and binds the list and loading views that
 * the handler uses. loadResources passes the handler to a ResourceManager that it creates on first
 * use. The handler then builds the adapter from the first non-empty result, or shows an empty or
 * error state, and a tap on the loading area starts another load.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.view.ResListView;

/**
 * <p>Title: PlazaResFragment.java</p>
 * 广场上的下载资源列表的fragment
 */
public class PlazaResFragment extends  BaseView{

	private ResourceListAdapter adapter = null;
	ResourceManager  resourceLoader = null;
	ResListView listView = null;
	ViewGroup parentView = null;

	/**
	 * Runs on the thread that created this object; what 4 is success, 260 is empty and 2 is
	 * failure.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 4:
					//加在网络数据成功
					ResourceBean resourceBean = (ResourceBean) msg.obj;
					if(resourceBean != null && resourceBean.getResource().size() > 0){
						// The adapter is built once, from the first non-empty result; later
						// successes only ask the existing adapter to refresh.
						if(adapter == null){
							adapter = new ResourceListAdapter(context, listView, parentView, resourceBean);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					//隐藏加载提示
					hideLoading();
					break;
				case 260:
					//加载网络数据空
					showNoData();
					break;
				case 2:
					//加载网络数据失败
					showLoadError();
					break;
			}
		}
	};
	
	public void init(Context context, ViewGroup parentView){
		super.attach(context);
		this.parentView = parentView;
		loadingLayout = (LinearLayout) parentView.findViewById(R.id.plaza_load_data_view);
		progressBar = (ProgressBar) parentView.findViewById(R.id.plaza_load_data_progressBar);
		loadingText = (TextView) parentView.findViewById(R.id.plaza_load_data_textView);
		loadingLayout.setOnClickListener(this);
		listView = (ResListView) parentView.findViewById(R.id.community_res_reslistview);	
	}

	public void loadResources(){
		if(resourceLoader == null){
			resourceLoader = new ResourceManager(context);
		}
		resourceLoader.loadResources(handler, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.plaza_load_data_view:
				//加载资源列表
				loadResources();
				showLoading();
				break;
			default:
				break;
		}
		super.onClick(v);
	}
	
}
