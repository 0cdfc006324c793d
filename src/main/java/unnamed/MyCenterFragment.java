package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torvivex.client.activity7561.R;

/**
 * Hosts one personal-center tab. The tab type picks both the inflated layout and the page built
 * into it.
 */
public class MyCenterFragment extends BaseView {
	private int tabType = -1;
	RelativeLayout contentView4=null;
	MyThreadListFragment defaultFragment=null;
	FavoritePage threadFragment = null; 
	MyTrackFragment trackFragment = null;
	MyMessageFragment messageFragment = null;

	/**
	 * Must run before showFragment, which reads tabType and contentView4. Types 1, 2 and 3 have
	 * their own layouts; any other value falls back to type 1's layout.
	 */
	public void initView(Context context, FrameLayout content, int mType) {
		super.attach( context);
		tabType = mType;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		switch (mType) {
		case 1:
			contentView4 = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
			break;
		case 2:
			contentView4 = (RelativeLayout) inflater.inflate(R.layout.person_center_mymessage_layout, null);
			break;
		case 3:
			contentView4 =(RelativeLayout) inflater.inflate(R.layout.main_person_center_track, null);
			break;
		default:
			contentView4 = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
			break;
		}
		content.addView(contentView4);	
	}
	/**
	 * Each call builds a new page. Any type other than 1, 2 or 3, including the initial -1, gets
	 * the default list page.
	 */
	public void showFragment(){
		switch (tabType) {
		case 1:
			threadFragment = new FavoritePage();
			threadFragment.initView(context, contentView4);
			threadFragment.loadFirstPage();
			break;
		case 2:
			messageFragment = new MyMessageFragment(context,contentView4);
			messageFragment.reload();
			break;
		case 3:
			trackFragment = new MyTrackFragment();
			trackFragment.initViews(context, contentView4);
			trackFragment.loadTracks();
			break;
		default:
			defaultFragment = new MyThreadListFragment();
			defaultFragment.initView(context, contentView4);
			defaultFragment.loadFirstPage();
			break;
		}
	}
}
