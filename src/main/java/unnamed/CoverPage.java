/*
 * Shows a cover screen with an image and switches to the main activity when the user flings left
 * across it. attach sets the layout and routes the cover's touches to a GestureDetector, whose
 * onFling callback makes the switch. loadCoverImage displays the bitmap held by CoverManager, and
 * releaseCover recycles it and clears CoverManager's reference.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity7561.R;

/**
 * 
 * 
 * 启动界面
 */
public class CoverPage extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * 滑动阈值，最小判定距离
	 */
	private float flingDistance = 100f;
	private GestureDetector gestureDetector;
	private View coverLayout;
	private ImageView coverImage;
	private Bitmap coverBitmap = null;
	private BitmapCache imageLoader = new LruBitmapCache(3000);
	
	@Override
	public void attach(Context attachContext) {
		super.attach(attachContext);
		activity.setContentView(R.layout.cover);
		coverLayout=activity.findViewById(R.id.cover_layout);
		coverImage=(ImageView)activity.findViewById(R.id.cover_img);

		coverLayout.setOnTouchListener(this);
		// Being long-clickable makes the view consume the down event, so the rest of the gesture
		// still reaches the detector even though onDown returns false.
		coverLayout.setLongClickable(true);
		// 复杂手势类
		gestureDetector = new GestureDetector(attachContext, this);
	}
	
	public void loadCoverImage() {
		coverBitmap = CoverManager.getInstance().getCachedBitmap();
		imageLoader.display(coverBitmap, coverImage);
	}
	
	/************************************************************
	 *                       复杂手势方法实现                         
	 ***********************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 触屏瞬间,类似按钮的按下效果
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * 快速滑动后松开(处理滑屏效果)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive diff means the finger moved left: a swipe from x 600 to x 450 gives 150,
		// which passes the 100 px threshold. A rightward swipe gives a negative diff and is
		// ignored.
		float diff=e1.getX() - e2.getX();
		if(diff > flingDistance) {
			if (Math.abs(velocityX) > 50.0f){
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				// Finishing the cover removes it from the back stack, so Back does not return to
				// it.
				activity.finish();
			}
		}
		return false;
	}

	/**
	 * 长按
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	/**
	 * 拖动
	 */
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	/**
	 * 已松开
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * 触摸未松开
	 */
	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}
	
	public void releaseCover() {
		gestureDetector = null;
		// The isRecycled check avoids recycling the bitmap twice; the CoverManager reference is
		// cleared as well, so its cached bitmap is not reused after recycling.
		if(coverBitmap != null && !coverBitmap.isRecycled()){
			coverBitmap.recycle();
		}
		CoverManager.getInstance().setCachedBitmap(null);
		coverBitmap = null;
		System.gc();
	}
}
