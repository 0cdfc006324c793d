/*
 * Keeps a floating group header in step with scrolling. The list is its own scroll listener, and
 * on each scroll it asks the adapter, which must implement GroupHeadAdapter, for the state of the
 * first visible position. It then compares the first child's bottom edge with three dimension
 * thresholds and pushes a pixel offset back through setGroupOffset. The adapter decides how that
 * offset is drawn.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvivex.client.activity7561.R;

public class ResListView extends ListView implements AbsListView.OnScrollListener {
	GroupHeadAdapter groupAdapter;
	private Context context;

	private int groupHeadPadding;
	private int groupHeadHeight;
	private int groupHeadHeightBottom;

	/**
	 * 将adapter先转换成GroupHeadAdapter 对象，再将listview的滚动信息回调给adapter
	 */
	public interface GroupHeadAdapter {
		public int getGroupState(int position);

		public void setGroupOffset(int position, int offset);
	}

	public ResListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDimens(context);
	}

	public ResListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDimens(context);
	}

	public ResListView(Context context) {
		super(context);
		this.context = context;
		initDimens(context);
	}

	/**
	 * getDimension returns pixels as a float, so each threshold is truncated to whole pixels.
	 * Registering the scroll listener here means every constructor ends with onScroll wired to
	 * updateGroupHeader.
	 */
	private void initDimens(Context context) {
		groupHeadHeight = (int) this.context.getResources().getDimension(
				R.dimen.group_head_height);
		groupHeadHeightBottom = (int) this.context.getResources().getDimension(
				R.dimen.group_head_height_bottom);
		groupHeadPadding = (int) this.context.getResources().getDimension(
				R.dimen.group_head_paddig);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// 取得适配器的引用
		if (adapter != null) {
			// The cast throws ClassCastException when the adapter does not implement
			// GroupHeadAdapter. A null adapter leaves the previous groupAdapter in place.
			groupAdapter = (GroupHeadAdapter) adapter;
		}
	}

	// 滚动状态改变时调用
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	/*
	 * 滚动时回调。
	 * firstVisibleItem：当前能看见的第一个列表项位置（从0开始）
	 * visibleItemCount：当前能看见的列表项个数
	 * totalItemCount：列表项总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (groupAdapter != null) {
			updateGroupHeader(firstVisibleItem);
		}

	}

	public void updateGroupHeader(int position) {
		if (groupAdapter == null) {
			return;
		}
		// 取得组头的状态

		int status = groupAdapter.getGroupState(position);
		switch (status) {
			// When the first child's bottom drops below the padding minus one, its second child is
			// hidden and the offset is reset to 0. Otherwise the child is shown, and only while
			// the bottom lies strictly between the padding and the bottom threshold is the offset
			// head height + (bottom threshold - bottom), e.g. 40 + (60 - 50) = 50.
			case 0: {
				View headView = getChildAt(0);
				View contentView = getChildAt(0);
				int bottom = headView.getBottom();
				if (bottom < groupHeadPadding - 1) {
					((ViewGroup) contentView).getChildAt(1).setVisibility(View.INVISIBLE);
					groupAdapter.setGroupOffset(position, 0);
					break;
				} else {
					((ViewGroup) contentView).getChildAt(1).setVisibility(View.VISIBLE);
				}
				if (bottom < groupHeadHeightBottom && bottom > groupHeadPadding) {
					int offset = groupHeadHeight + (groupHeadHeightBottom - bottom);
					groupAdapter.setGroupOffset(position, offset);
				} else {
					return;
				}
			}
				break;
			// The header is pushed up by however much of the head height the first child has
			// scrolled away. A head height of 40 and a bottom of 15 give an offset of 25; a bottom
			// at or past the head height gives 0.
			case 2: {
				View headView = getChildAt(0);
				View contentView = getChildAt(1);
				if (contentView != null) {
					((ViewGroup) contentView).getChildAt(1).setVisibility(View.VISIBLE);
				}
				int bottom = headView.getBottom();
				if (bottom < groupHeadHeight) {
					int offset = groupHeadHeight - bottom;
					groupAdapter.setGroupOffset(position, offset);
					break;
				} else {
					groupAdapter.setGroupOffset(position, 0);
				}
			}
				break;
			// State 1 always resets the offset to 0, and any state value other than 0, 1 or 2
			// leaves the adapter untouched.
			case 1: {
				groupAdapter.setGroupOffset(position, 0);
			}
				break;
			default: {
				break;
			}
		}
	}
}
