/*
 * Shows a full-width pop-up menu of four post types above an anchor button, with animated entry
 * and exit. A press scales a row up, and the release animation's end runs the chosen action.
 * dismiss is overridden to play a rotation of the menu button first; that animation's start hides
 * the anchor's parent while the menu is not showing, and its end really dismisses the window,
 * restores the activity window's alpha and shows the parent again. anchorParent is taken from the
 * anchor at construction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torvivex.client.activity.PostActivity;
import com.torvivex.client.activity7561.R;

public class PublishMenu extends PopupWindow implements Animator.AnimatorListener,
		View.OnClickListener, View.OnTouchListener {
	private View menuView;
	private Activity activity;
	private int selectedId;// 记录被点击的按钮的id
	private ImageView mochatButton;// 弹出菜单中的按钮
	private ViewGroup anchorParent;// 这个属性在初始化的时候会被赋为anchorView的父控件
	private View anchorView;// 弹出菜单的触发按钮
	private RotateAnimation rotateAnim;// 进入旋转
	private ScaleAnimation pressAnim, releaseAnim;

	public PublishMenu(Activity activity, View anchorView) {

		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.fatie, null);

		mochatButton = (ImageView) menuView.findViewById(R.id.btn_mochat_2);
		this.anchorView = anchorView;

		// Rows react to touch rather than click, and onTouch consumes every event, so the release
		// animation is what triggers their action.
		menuView.findViewById(R.id.ll_fatie1).setOnTouchListener(this);
		menuView.findViewById(R.id.ll_fatie2).setOnTouchListener(this);
		menuView.findViewById(R.id.ll_fatie3).setOnTouchListener(this);
		menuView.findViewById(R.id.ll_fatie4).setOnTouchListener(this);

		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(menuView);

		this.setWidth(w);
		this.setHeight(UiUtils.dpToPx(280.0f));

		// Focusable and outside-touchable together let a touch outside the menu dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		this.update();

		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		if (anchorView.getParent() != null) {
			anchorParent = (ViewGroup) anchorView.getParent();
		}

		mochatButton.setOnClickListener(this);
		rotateAnim = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		pressAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pressAnim.setDuration(100);

		releaseAnim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		releaseAnim.setDuration(100);
		// The action runs only after the release animation finishes, using the id recorded on
		// ACTION_UP.
		releaseAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				performSelectedAction();
			}
		});

		// Keeps the row at 1.5x after the press, until releaseAnim scales it back from 1.5x to 1x.
		pressAnim.setFillAfter(true);

		rotateAnim.setDuration(500);
	}

	/**
	 * Records the row id only on ACTION_UP; other actions such as moves and cancels just return
	 * true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.getLocationOnScreen(new int[2]);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.clearAnimation();
			v.startAnimation(pressAnim);
			break;
		case MotionEvent.ACTION_UP:
			selectedId = v.getId();
			v.clearAnimation();
			v.startAnimation(releaseAnim);
			break;
		}
		return true;
	}

	/**
	 * The only click listener is on the menu's own button, and closing goes through the animated
	 * dismiss below.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * Closes the window directly with super.dismiss, skipping the rotation, then restores the
	 * window alpha and the anchor's parent before acting on the row.
	 */
	private void performSelectedAction() {

		if (selectedId != -1) {
			super.dismiss();
		}

		WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
		wlp.alpha = 1f;
		activity.getWindow().setAttributes(wlp);

		if (anchorParent.getVisibility() != View.VISIBLE)
			anchorParent.setVisibility(View.VISIBLE);

		switch (selectedId) {
		case R.id.ll_fatie1:
			Intent intent = new Intent(activity, PostActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_fatie2:
			Toast.makeText(activity, "活动帖", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_fatie3:
			Toast.makeText(activity, "悬赏帖", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_fatie4:
			Toast.makeText(activity, "投票帖", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	public void startRotateAnimation() {

		ObjectAnimator animator = ObjectAnimator.ofFloat(mochatButton,
				"rotation", new float[] { -45, 0 });
		animator.setDuration(500);
		animator.addListener(this);
		animator.start();
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	/**
	 * The real close path for dismiss: super.dismiss avoids calling the overridden dismiss again.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {

		super.dismiss();

		WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
		wlp.alpha = 1f;
		activity.getWindow().setAttributes(wlp);

		if (anchorParent != null) {
			anchorParent.setVisibility(View.VISIBLE);
		} else {
			try {
				throw new Exception("此处接受一个ViewGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the rotation instead of closing, and onAnimationEnd does the actual dismissal.
	 */
	@Override
	public void dismiss() {
		startRotateAnimation();
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/**
	 * When the menu is not showing, the anchor's animation is cleared and its parent hidden.
	 */
	@Override
	public void onAnimationStart(Animator animation) {
		if(!isShowing()){
		anchorView.clearAnimation();
		anchorParent.setVisibility(View.INVISIBLE);}
	}
}
