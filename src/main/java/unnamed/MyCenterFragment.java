/*
 * Hosts one tab of a personal-center screen. initView stores a numeric tab type, inflates the
 * layout for that type and adds it to the given container. showFragment later reads the same type,
 * builds the helper that fills that layout, and starts its first load.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torvivex.client.activity7561.R;

public class MyCenterFragment extends BaseView {
	/**
	 * Stays -1 until initView stores the chosen type.
	 */
	private int tabType = -1;
	RelativeLayout tabContentView=null;
	MyThreadListFragment defaultFragment=null;
	FavoritePage threadFragment = null; 
	MyTrackFragment trackFragment = null;
	MyMessageFragment messageFragment = null;

	/**
	 * Must run before showFragment, which reads tabType and tabContentView. Types 1, 2 and 3 have
	 * their own layouts; any other value falls back to type 1's layout.
	 */
	public void initView(Context context, FrameLayout content, int mType) {
		super.attach( context);
		tabType = mType;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		switch (mType) {
		case 1:
			tabContentView = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
			break;
		case 2:
			tabContentView = (RelativeLayout) inflater.inflate(R.layout.person_center_mymessage_layout, null);
			break;
		case 3:
			tabContentView =(RelativeLayout) inflater.inflate(R.layout.main_person_center_track, null);
			break;
		default:
			tabContentView = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
			break;
		}
		content.addView(tabContentView);	
	}
	/**
	 * Type 1 and the default case inflate the same layout but get different helpers. For example,
	 * type 0, or the initial -1, gets a MyThreadListFragment, while type 1 gets a FavoritePage.
	 * Each call builds a fresh helper and replaces the field, so calling twice starts a second
	 * load.
	 */
	public void showFragment(){
		switch (tabType) {
		case 1:
			threadFragment = new FavoritePage();
			threadFragment.initView(context, tabContentView);
			threadFragment.loadFirstPage();
			break;
		case 2:
			messageFragment = new MyMessageFragment(context,tabContentView);
			messageFragment.reload();
			break;
		case 3:
			trackFragment = new MyTrackFragment();
			trackFragment.initViews(context, tabContentView);
			trackFragment.loadTracks();
			break;
		default:
			defaultFragment = new MyThreadListFragment();
			defaultFragment.initView(context, tabContentView);
			defaultFragment.loadFirstPage();
			break;
		}
	}
}
