/*
 * Builds a three-page guide in a ViewPager and makes it the activity's whole content view.
 * Reaching the last page shows a toast hint, and its button opens MainActivity. showGuide
 * registers a theme listener that unregister removes.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity7561.R;

import java.util.ArrayList;

public class GuideFragment extends BaseView {
	/**
	 * Only attaches the context; nothing is shown until showGuide runs.
	 */
	public GuideFragment(Context context) {
		super.attach(context);
	}

	public void showGuide() {
		LayoutInflater inflater = LayoutInflater.from(context);
		ArrayList<View> viewList = new ArrayList<View>();
		View v1 = inflater.inflate(R.layout.torvivex_lib_guide_1, null);
		viewList.add(v1);
		View v2 = inflater.inflate(R.layout.torvivex_lib_guide_2, null);
		viewList.add(v2);
		View v3 = inflater.inflate(R.layout.torvivex_lib_guide_3, null);
		viewList.add(v3);
		// Only the third page's button gets a click listener here.
		View button = v3.findViewById(R.id.guide_view_3);
		button.setOnClickListener(this);
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.torvivex_lib_guide, null);
		ViewPager vp = (ViewPager) rootView.findViewById(R.id.guide_view);
		activity.setContentView(rootView);
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new GuidePageListener());

		ThemeResources2.getInstance(context).getSettings().addListener(this);
		onReload();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.guide_view_3) {
			startActivityOf(context, MainActivity.class);
		}
		if (v.getId() == R.id.guide_left) {
			activity.onBackPressed();
		}
	}

	/**
	 * Removes the theme listener registered in showGuide.
	 */
	public void unregister() {
		ThemeResources2.getInstance(context).getSettings().removeListener(this);
	}

	class GuidePageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			// Index 2 is the third and last page, whose button leads home.
			case 2:
				Toast.makeText(context, R.string.torvivex_lib_click_to_home,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
