/*
 * Lays out a main button near a bottom corner of the screen with a column of menu items above it,
 * and animates the items out and back when the main button is clicked. arrangeItems computes each
 * item's origin and three stage positions. The expand and collapse builders chain 180 ms slides
 * between those positions, moving each item's layout params at every step so it stays where the
 * slide ended. A MenuState field gates clicks and tilt, and while the menu is CLOSED an
 * accelerometer listener flips between left and right alignment and slides the main button across.
 * Item tags are used as indexes into menuItems.
 */
package com.torvivex.client.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.FloatMenuListener;
import unnamed.Position;

public class FloatMenuView extends RelativeLayout implements SensorEventListener {

	public enum MenuState {
		CLOSED, OPENING, OPENED, CLOSING
	}

	private Context context;

	/**
	 * Static, like the sizes and mainButtonPosition below, so these values are shared by every
	 * FloatMenuView instance; each constructor call overwrites screenHeight.
	 */
	private static int screenHeight;

	private int screenWidth;

	/** 初始位置 **/
	private static Position mainButtonPosition;

	/** 菜单单元的宽度 **/
	private static int itemSize;

	/** 菜单单元间距 **/
	private static int itemSpacing;

	/** 菜单单元的高度 **/
	private static int itemHeight;

	/** 菜单按钮大小 **/
	private static int mainButtonSize;

	/** 是否左对齐 **/
	private boolean leftAligned = true;

	/** 主按钮 **/
	private FloatMenuItem mainButton;

	/** 菜单按钮集合 **/
	private List<FloatMenuItem> menuItems = new ArrayList<FloatMenuItem>();

	// 菜单视图事件
	private FloatMenuListener menuListener;

	// 控制体感事件
	private SensorManager sensorManager;

	// 加速度传感器用于检测静态状态下设备加速度（包括重力）
	private Sensor accelerometer;

	// 菜单工作状态
	private MenuState state = MenuState.CLOSED;

	/**
	 * Screen size is read once here, in pixels, and the sensor listener is registered right away,
	 * before the view is attached.
	 */
	public FloatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// 获取SensorManager实例
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获得加速度传感器
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 侦听事件
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Registers again on attach so readings resume after an earlier detach unregistered the
	 * listener.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onDetachedFromWindow() {
		sensorManager.unregisterListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 显示布局
	 */
	public void arrangeItems() {

		// The main button sits 10 px in from a bottom corner: with screenHeight 1920 and
		// mainButtonSize 100, y = 1920 - 100 - 10 = 1810; x is 10 on the left or screenWidth -
		// mainButtonSize - 10 on the right.
		if (leftAligned) {
			mainButtonPosition = new Position(10, screenHeight
					- mainButtonSize - 10);
		} else {
			mainButtonPosition = new Position(screenWidth
					- mainButtonSize - 10, screenHeight
					- mainButtonSize - 10);
		}
		// Every item then shares this same Position object as its origin, so all items start
		// stacked on the main button.
		mainButton.setOriginPosition(mainButtonPosition);

		// 以主按钮为中心的排布 数目不定
		int numberOfAnimations = menuItems.size();

		// Item i sits (n - i) item heights plus (n - i - 1) spacings above the main button, so the
		// last index is nearest to it. With n = 3, itemHeight 100, itemSpacing 20, mainButtonSize
		// 100 and main y 1810, index 0 gets first-stage y = 1810 - (300 + 40) - 100 = 1370 and
		// index 2 gets 1610. The second stage is 10 px below the first and the third is 10 px
		// above it, which gives the expand its overshoot and bounce.
		for (int currentAnimationIndex = 0; currentAnimationIndex < numberOfAnimations; currentAnimationIndex++) {
			// 起点，一二三阶段的坐标
			menuItems.get(currentAnimationIndex).setOriginPosition(
					mainButtonPosition);
			menuItems
					.get(currentAnimationIndex)
					.setFirstStagePosition(
							new Position(
									mainButtonPosition.x,
									mainButtonPosition.y
											- ((numberOfAnimations
													- currentAnimationIndex)
													* itemHeight + (numberOfAnimations
													- currentAnimationIndex - 1)
													* itemSpacing) - mainButtonSize));
			menuItems
					.get(currentAnimationIndex)
					.setSecondStagePosition(
							new Position(
									mainButtonPosition.x,
									mainButtonPosition.y
											- ((numberOfAnimations
													- currentAnimationIndex)
													* itemHeight
													+ (numberOfAnimations
															- currentAnimationIndex - 1)
													* itemSpacing - 10) - mainButtonSize));
			menuItems
					.get(currentAnimationIndex)
					.setThirdStagePosition(
							new Position(
									mainButtonPosition.x,
									mainButtonPosition.y
											- ((numberOfAnimations
													- currentAnimationIndex)
													* itemHeight
													+ (numberOfAnimations
															- currentAnimationIndex - 1)
													* itemSpacing + 10) - mainButtonSize));

			menuItems.get(currentAnimationIndex).setLayoutParams(
					createLayoutParams(menuItems.get(currentAnimationIndex)
							.getOriginPosition()));
		}
	}

	/**
	 * 隐藏菜单
	 **/
	private void closeMenu() {
		// State becomes CLOSED only when the last item's collapse chain finishes, in
		// createCollapseAnimation.
		state = MenuState.CLOSING;
		mainButton.startAnimation(createShakeAnimation(mainButton));
		int size = menuItems.size();
		for (int i = 0; i < size; i++) {
			FloatMenuItem item = menuItems.get(i);
			// Requires each item's tag to be an Integer equal to its index in menuItems, since the
			// tag is passed on as that index.
			item.startAnimation(createCollapseAnimation(((Integer) item
					.getTag())));
		}
	}

	/**
	 * 打开菜单
	 **/
	private void openMenu() {
		// State becomes OPENED when the last index's three-step expand finishes; each item runs
		// the same 540 ms chain.
		state = MenuState.OPENING;
		mainButton.startAnimation(createShakeAnimation(mainButton));
		int size = menuItems.size();
		for (int i = 0; i < size; i++) {
			FloatMenuItem item = menuItems.get(i);
			item.startAnimation(createExpandAnimation(((Integer) item.getTag())));
		}
	}

	/** 设置布局参数 **/
	private LayoutParams createLayoutParams(Position position) {
		// Positions the view absolutely inside this RelativeLayout by its top and left margins, at
		// itemSize by itemHeight.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				itemSize, itemHeight);
		layoutParams.topMargin = position.y;
		layoutParams.leftMargin = position.x;

		return layoutParams;
	}

	/**
	 * 布局滑动动画
	 * 
	 * @param startPosition 起始位置
	 * @param finalPosition 最终位置
	 * @param duration 周期
	 */
	protected Animation createSelfSlideAnimation(Position startPosition,
			Position finalPosition, long duration) {
		// Starts at the view's current spot (0 relative to itself) and moves by the pixel
		// difference between the two positions. A view animation does not move the layout, so
		// callers reset the layout params to finalPosition and clear the animation when it ends;
		// otherwise the view snaps back.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, finalPosition.x
						- startPosition.x, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, finalPosition.y - startPosition.y);
		animation.setDuration(duration);

		return animation;
	}

	protected Animation createParentSlideAnimation(Position startPosition,
			Position finalPosition, long duration) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE,
				finalPosition.x - startPosition.x, Animation.RELATIVE_TO_PARENT,
				0, Animation.ABSOLUTE, finalPosition.y
						- startPosition.y);

		animation.setDuration(duration);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Places the main button at mainButtonPosition, which arrangeItems has already
				// updated, and then enables it again; onSensorChanged disabled it so that no
				// second slide starts mid-move.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						mainButtonSize, mainButtonSize);

				layoutParams.topMargin = mainButtonPosition.y;
				layoutParams.leftMargin = mainButtonPosition.x;
				mainButton.setLayoutParams(layoutParams);
				mainButton.setEnabled(true);
			}
		});

		return animation;
	}

	private Animation createExpandAnimation(int animationIndex) {

		final FloatMenuItem item = menuItems.get(animationIndex);

		// Items are INVISIBLE while collapsed, so each one is shown before its first slide.
		if (!item.isShown()) {
			item.setVisibility(View.VISIBLE);
		}

		// 将item展开
		final Animation popAnimation = createSelfSlideAnimation(
				item.getOriginPosition(), item.getThirdStagePosition(), 180);
		popAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Clears the finished translation and moves the layout to the third stage, so the
				// next slide starts from where this one ended.
				item.clearAnimation();
				item.setLayoutParams(createLayoutParams(item
						.getThirdStagePosition()));

				final Animation collapseAnimation = createSelfSlideAnimation(
						item.getThirdStagePosition(),
						item.getSecondStagePosition(), 180);
										collapseAnimation.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												item.clearAnimation();
												item.setLayoutParams(createLayoutParams(item
														.getSecondStagePosition()));

												final Animation extendAnimation = createSelfSlideAnimation(
														item.getSecondStagePosition(),
														item.getFirstStagePosition(),
														180);
												extendAnimation.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														item.setLayoutParams(createLayoutParams(item
																.getFirstStagePosition()));
														item.clearAnimation();

														// Only the last index sets OPENED; openMenu starts
														// it last, and its chain lasts as long as every
														// other item's.
														if (animationIndex == menuItems
																.size() - 1) {
															state = MenuState.OPENED;
														}
													}
												});

												item.startAnimation(extendAnimation);
												
											}
										});

				item.startAnimation(collapseAnimation);

			}
		});

		return popAnimation;
	}

	/** 将item收回并隐藏 **/
	private Animation createCollapseAnimation(int animationIndex) {

		final FloatMenuItem item = menuItems.get(animationIndex);

		// Collapse first lifts the item 10 px from its first stage to the third, then slides it
		// from there to the origin, 360 ms in all.
		final Animation extendAnimation = createSelfSlideAnimation(
				item.getFirstStagePosition(), item.getThirdStagePosition(), 180);
		extendAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				item.clearAnimation();
				item.setLayoutParams(createLayoutParams(item
						.getThirdStagePosition()));

				Animation followingAnimation = createSelfSlideAnimation(item
						.getThirdStagePosition(), item.getOriginPosition(), 180);
				
				followingAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {

						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {

						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						item.setLayoutParams(createLayoutParams(item
								.getOriginPosition()));

						// Hiding the item at its origin leaves it ready for createExpandAnimation,
						// which shows it again.
						if (item.isShown()) {
							item.setVisibility(View.INVISIBLE);
						}

						item.clearAnimation();

						if (animationIndex == menuItems.size() - 1) {
							state = MenuState.CLOSED;
						}
					}
				});
				
				item.startAnimation(followingAnimation);
			}
		});

		return extendAnimation;
	}

	/**
	 * 半透明点击后缩放
	 * 
	 * @param animationIndex
	 * @param fromXY
	 * @param toXY
	 */
	protected Animation createScaleAnimation(final int animationIndex,
			float fromXY, float toXY) {
		// Scales around the view's centre (0.5, 0.5 relative to itself) over 500 ms, matching the
		// 500 ms alpha it is combined with.
		ScaleAnimation animation = new ScaleAnimation(fromXY, toXY, fromXY,
				toXY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Whatever the scale, the item ends back at its origin and hidden, the same
				// resting state a collapse leaves.
				FloatMenuItem item = menuItems.get(animationIndex);

				item.clearAnimation();
				item.setLayoutParams(createLayoutParams(item.getOriginPosition()));

				if (item.isShown()) {
					item.setVisibility(View.INVISIBLE);
				}
			}
		});

		return animation;
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Tilt only acts while the menu is fully CLOSED, since moving the main button recomputes
		// every item's positions.
		if(state==MenuState.CLOSED){
			// 获取X轴上的加速度值
			float accelerationX = event.values[0];

			// values[0] is the acceleration along the device x axis in m/s². A reading of at least
			// 3 switches to left alignment and one of at most -3 switches to right, and the
			// leftAligned checks keep a steady tilt from retriggering.
			if (mainButton.isEnabled() && accelerationX >= 3.0 && !leftAligned) {
				leftAligned = true;
				// Order matters: the old origin is saved in the third stage before arrangeItems
				// replaces it, and the new origin then goes in the first stage, so the 800 ms
				// slide runs from the old corner to the new one.
				mainButton.setThirdStagePosition(mainButton.getOriginPosition());
				arrangeItems();
				mainButton.setFirstStagePosition(mainButton.getOriginPosition());

				Animation translateAnimation = createParentSlideAnimation(
						mainButton.getThirdStagePosition(), mainButton
								.getFirstStagePosition(), 800);
				// The button stays disabled until the slide's end listener re-lays it and enables
				// it again.
				mainButton.setEnabled(false);
				mainButton.startAnimation(translateAnimation);
			}

			if (mainButton.isEnabled() && accelerationX <= -3.0 && leftAligned) {
				leftAligned = false;
				mainButton.setThirdStagePosition(mainButton.getOriginPosition());
				arrangeItems();
				mainButton.setFirstStagePosition(mainButton.getOriginPosition());

				Animation translateAnimation = createParentSlideAnimation(
						mainButton.getThirdStagePosition(), mainButton
								.getFirstStagePosition(), 800);
				mainButton.setEnabled(false);
				mainButton.startAnimation(translateAnimation);
			}
		}
		
	}

	/**
	 * 震动动画
	 * 
	 * @param v
	 */
	public Animation createShakeAnimation(View v) {

		// Offsets x by up to 10 px; CycleInterpolator(5) runs five sine cycles over 300 ms, so the
		// button wobbles and ends at offset 0.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				+10, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(300);
		return animation;
	}

	/**
	 * 菜单点击事件
	 */
	private OnClickListener mainClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clicks only toggle from the settled CLOSED or OPENED states; while CLOSING or
			// OPENING the branches reassign the current state, so the click has no effect.
			if (state == MenuState.CLOSED) {
				openMenu();

				// 响应事件
				if (menuListener != null) {
					menuListener.onMenuToggle();
				}

			} else if (state == MenuState.CLOSING) {
				state = MenuState.CLOSING;
			} else if (state == MenuState.OPENED) {
				closeMenu();
				if (menuListener != null) {
					menuListener.onMenuToggle();
				}
			} else {
				state = MenuState.OPENING;
			}
		}
	};

	/**
	 * 子按钮事件
	 */
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Only an open menu reacts. The clicked item fades while growing to twice its size,
			// the others fade while shrinking to nothing, and createScaleAnimation's end listener
			// returns each one to its origin and hides it.
			if (state == MenuState.OPENED) {
				state = MenuState.CLOSING;
				mainButton.startAnimation(createShakeAnimation(mainButton));

				FloatMenuItem currentItem = (FloatMenuItem) view;

				/**
				 * 菜单收回,其隐藏其余按钮 1、当前按钮由小到大逐渐透明消失 2、半透明布局透明
				 */
				// 透明度
				Animation alpha = new AlphaAnimation(1.0f, 0.0f);
				alpha.setDuration(500);

				AnimationSet animationSet = new AnimationSet(getContext(), null);
				animationSet.addAnimation(alpha);
				animationSet.addAnimation(createScaleAnimation((Integer) currentItem
						.getTag(), 1.0f, 2.0f));
				currentItem.startAnimation(animationSet);

				int currentIndex = (Integer) currentItem.getTag();

				// 其余item逐渐消失
				for (int i = 0; i < menuItems.size(); i++) {
					if (currentIndex != i) {
						FloatMenuItem item = menuItems.get(i);
						AnimationSet collapseAnimationSet = new AnimationSet(
								getContext(), null);
						collapseAnimationSet.addAnimation(alpha);
						collapseAnimationSet.addAnimation(createScaleAnimation((Integer) item
								.getTag(), 1.0f, 0.0f));
						item.startAnimation(collapseAnimationSet);
					}
				}
				if (menuListener != null) {
					menuListener.onItemClick(currentItem, ((Integer) currentItem.getTag()));
				}

				// State is set to CLOSED as soon as these animations start, not when they end.
				state = MenuState.CLOSED;
			}
		}
	};
}
