/*
 * Shows a static feature-guide screen. attach sets the layout, shows a back button in the title
 * bar with the guide title, and onClick routes that button to onBackClick.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

public class NewFeatureGuideActivity extends BaseView {

	@Override
	public void attach(Context context) {
		super.attach( context);
		activity.setContentView(R.layout.new_fuction_guide_activity);
		contentView = (activity.findViewById(R.id.title_bar));
		imageLeft = ((ImageView) activity.findViewById(R.id.btn_left));
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		// Without this listener the btn_left case in onClick would never run.
		imageLeft.setOnClickListener(this);
		titleView = ((TextView) activity.findViewById(R.id.title_text));
		titleView.setText(R.string.new_feature_guide);
		onReload();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackClick();
			break;
		default:
			break;
		}
	}

}
