/*
 * Menu button made of four line views that animates between a bars shape and a cross on each
 * click. Its own click handler is installed through super, and the caller's listener is kept
 * aside. A click runs updateState, which picks the animation from isOpen and reports to the toggle
 * listener, then calls the caller's listener, then flips isOpen. Each shape change runs in two
 * phases chained by an animation listener.
 */
package il.co.calrivia.meshulam.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import il.co.calrivia.meshulam.R;

public class SideMenuButtonView extends RelativeLayout {

	/**
	 * Rotation in degrees for the two middle lines in the cross shape; one turns to +45 and the
	 * other to -45.
	 */
	private final int maxAngle = 45;

	private View topLine;
	private View middleLine1;
	private View middleLine2;
	private View bottomLine;
	private OnToggleListener toggleListener;
	private OnClickListener clickListener;
	private boolean isOpen = true;
	/**
	 * Stays 0 until setAnimationDuration is called, and with 0 each animation ends on its first
	 * frame.
	 */
	private int animationDuration;

	public SideMenuButtonView(Context context) {
		super(context);
		init(null);
	}

	public SideMenuButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SideMenuButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		inflate(getContext(), R.layout.side_menu_button, this);

		findLines();

		setupClick();

		applyAttributes(attrs);
	}

	private void findLines() {
		topLine = findViewById(R.id.topLine);
		middleLine1 = findViewById(R.id.middleLine1);
		middleLine2 = findViewById(R.id.middleLine2);
		bottomLine = findViewById(R.id.bottomLine);
	}

	private void applyAttributes(AttributeSet attrs) {

	}

	private void setupClick() {
		// Goes through super because setOnClickListener is overridden below to only store the
		// caller's listener.
		super.setOnClickListener(this::onButtonClick);
	}

	private void onButtonClick(View view) {
		updateState();

		if (clickListener != null) {
			clickListener.onClick(this);
		}

		// The flip runs right after the animation starts, so the assignments in the end callbacks
		// later set the same value again.
		isOpen = !isOpen;
	}

	private void updateState() {
		if (isOpen) {
			animateToCross();
		} else {
			animateToBars();
		}

		// Reports isOpen before the flip, so the first click delivers true.
		if (toggleListener != null) {
			toggleListener.onToggle(this, isOpen);
		}
	}

	private void animateToCross() {
		// Phase one slides the top line down and the bottom line up by half the parent's height,
		// e.g. 24 px in a 48 px parent. When it ends, the outer lines are hidden and the middle
		// pair rotate to plus and minus 45 degrees around their centers.
		if (isOpen) {
			TranslateAnimation animateTranslateTopDown = createTranslateAnimation(
					0,
					0.5f,
					animationDuration,
					0);
			TranslateAnimation animateTranslateBottomUp = createTranslateAnimation(
					0,
					-0.5f,
					animationDuration,
					0);
			RotateAnimation animateRotateMiddle1 = createRotateAnimation(
					0,
					maxAngle,
					0.5f,
					0.5f,
					animationDuration,
					0);
			RotateAnimation animateRotateMiddle2 = createRotateAnimation(
					0,
					-maxAngle,
					0.5f,
					0.5f,
					animationDuration,
					0);

			topLine.startAnimation(animateTranslateTopDown);
			bottomLine.startAnimation(animateTranslateBottomUp);

			// The listener is attached after startAnimation and still gets onAnimationStart, since
			// the animation begins on the next drawn frame. Clicks are blocked only during phase
			// one.
			animateTranslateTopDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					SideMenuButtonView.this.setClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topLine.setVisibility(INVISIBLE);
					bottomLine.setVisibility(INVISIBLE);
					middleLine2.setVisibility(VISIBLE);

					middleLine2.startAnimation(animateRotateMiddle1);
					middleLine1.startAnimation(animateRotateMiddle2);

					setClickable(true);

					isOpen = false;
				}
			});
		}
	}

	public void animateToBars() {
		// The middle lines rotate back to 0 first. Only when middleLine2's rotation ends is
		// middleLine2 hidden and the outer lines moved from plus and minus half a parent height
		// back to 0.
		if (!isOpen) {
			TranslateAnimation animateTranslateTopUp = createFilledTranslateAnimation(
					0.5f,
					0,
					animationDuration,
					0);
			TranslateAnimation animateTranslateBottomDown = createFilledTranslateAnimation(
					-0.5f,
					0,
					animationDuration,
					0);
			RotateAnimation animateRotateMiddle1 = createRotateAnimation(
					maxAngle,
					0,
					0.5f,
					0.5f,
					animationDuration,
					0);
			RotateAnimation animateRotateMiddle2 = createRotateAnimation(
					-maxAngle,
					0,
					0.5f,
					0.5f,
					animationDuration,
					0);

			animateRotateMiddle2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					SideMenuButtonView.this.setClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					middleLine2.setVisibility(INVISIBLE);

					topLine.startAnimation(animateTranslateTopUp);
					bottomLine.startAnimation(animateTranslateBottomDown);

					setClickable(true);

					isOpen = true;
				}
			});

			middleLine1.startAnimation(animateRotateMiddle1);
			middleLine2.startAnimation(animateRotateMiddle2);
		}
	}

	private RotateAnimation createRotateAnimation(
			float from,
			float to,
			float pivotXValue,
			float pivotYValue,
			int duration,
			int offset) {
		RotateAnimation animation = new RotateAnimation(
				from,
				to,
				Animation.RELATIVE_TO_SELF,
				pivotXValue,
				Animation.RELATIVE_TO_SELF,
				pivotYValue);

		// Keeps the final angle after the animation ends, so the cross stays drawn until another
		// animation replaces it.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		return animation;
	}

	private TranslateAnimation createTranslateAnimation(
			float fromYValue, float toYValue, int duration, int offset) {
		// Without fill-after the line is drawn back at its layout position once the animation
		// ends.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, fromYValue, Animation.RELATIVE_TO_PARENT,
				toYValue);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		return animation;
	}

	private TranslateAnimation createFilledTranslateAnimation(
			float fromYValue, float toYValue, int duration, int offset) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, fromYValue, Animation.RELATIVE_TO_PARENT,
				toYValue);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setStartOffset(offset);
		return animation;
	}

	public void setAnimationDuration(int duration) {
		this.animationDuration = duration;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public interface OnToggleListener {
		void onToggle(View view, boolean isOpen);
	}
}
