/*
 * Shows a forum's thread types as wrapping, tappable items and returns the tapped one's title and
 * typeid as the activity result. populateThemes gives each inflated item its list index as its
 * view id, and onClick reads that id back to index themeTypes, so the list shown must be the one
 * passed to initView. The back button is handed to BaseView instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.view.AutoBrLayout;

import java.util.List;

/**
 * 类说明
 * 显示版块主题类型的界面
 *
 */
public class PlateThemeActivity2 extends BaseView {

	private List<ThreadType> themeTypes = null;//存储主题类型的列表
	private AutoBrLayout layout = null;//自己写的换行列表
	private LayoutInflater inflater = null;//用来加载布局的

	public void initView(Context context, String title, List<ThreadType> types) {
		super.attach(context);
		activity.setContentView(R.layout.plate_theme_activity);

		this.themeTypes = types;
		inflater = LayoutInflater.from(context);

		contentView = activity.findViewById(R.id.title_bar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		imageLeft.setOnClickListener(this);

		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(title);

		layout = (AutoBrLayout) activity
				.findViewById(R.id.autobr_linearlayout);

		onReload();

		populateThemes(types);
	}

	/**
	 * 设置主题类型
	 *
	 *
	 * @param types 主题类型
	 */
	public void populateThemes(List<ThreadType> types) {
		// Null lists and lists whose string form is empty or "null" add no items.
		if (types != null && !"".equals(types.toString())
				&& !"null".equals(types.toString())) {
			for (int i = 0; i < types.size(); i++) {
				View view = inflater.inflate(R.layout.plate_theme_item, null);
				// The id is the item's index into types, which onClick reads back.
				view.setId(i);
				((TextView) (view.findViewById(R.id.plate_theme_title)))
						.setText(Html.fromHtml(types.get(i).getTitle()).toString());
				((TextView) (view.findViewById(R.id.plate_theme_todaypost)))
						.setText(types.get(i).getNums());
				view.setOnClickListener(this);
				layout.addView(view);
			}
		}
	}

	/**
	 * 选择了某个类型后保存数据
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_left) {
			super.onClick(v);
		}

		else {
			// Any view other than the back button is taken as a type item, so its id is used as
			// the index into themeTypes.
			id = v.getId();
			Intent intent = new Intent();
			intent.putExtra("title", themeTypes.get(id).getTitle());
			intent.putExtra("typeid", themeTypes.get(id).getTypeid());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			onBackClick();
		}
	}

}
