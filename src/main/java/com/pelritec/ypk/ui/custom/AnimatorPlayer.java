/*
 * Builds and plays staggered scale-in animations for a group of views through one shared instance.
 * getInstance creates that instance on first use and, on every call, rebuilds the static per-view
 * animator array from the given views. play then starts all those per-view sets together in a
 * fresh AnimatorSet. Each view's own start delay makes the views pop in one after another.
 */
package com.pelritec.ypk.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AnimatorPlayer extends AnimatorListenerAdapter {

	/**
	 * Lazily created singleton; all callers share it and the static animator array.
	 */
	private static AnimatorPlayer player = null;

	public static final int ANIM_SCALE_IN = 0;
	public final int ANIM_SLIDE_IN = 1;

	private static final int ANIM_DURATION = 300;

	private static final int INTERVAL = 25;

	private int type = ANIM_SCALE_IN;

	private static AnimatorSet[] animatorsScale;

	/**
	 * Each call rebuilds animatorsScale, so the views from the latest call are the ones any later
	 * play() animates.
	 */
	public static AnimatorPlayer getInstance(View[] views, int animatorType) {
		if (player == null) {
			player = new AnimatorPlayer();
		}
		setViewsAndType(views, animatorType);
		return player;
	}

	/**
	 * Only ANIM_SCALE_IN builds animators; any other value leaves the previous array in place.
	 */
	private static void setViewsAndType(View[] views, int type) {
		switch (type) {
			case ANIM_SCALE_IN:
				createScaleAnimator(views);
				break;
		}
	}

	public void play() {
		animate();
	}

	public void stop() {

	}

	@Override
	public void onAnimationEnd(Animator animation) {

	}

	/**
	 * A new AnimatorSet per call wraps the same per-view sets; this object is registered as the
	 * listener on it.
	 */
	private void animate() {
		AnimatorSet mAnimatorSet = new AnimatorSet();
		switch (type) {
			case ANIM_SCALE_IN:
				mAnimatorSet.playTogether(animatorsScale);
				break;
		}
		mAnimatorSet.addListener(this);
		mAnimatorSet.start();

	}

	/**
	 * Example: the view at index 2 waits 2*25+100 = 150 ms, then scales from 0.4 to 0.95 over 300
	 * ms with an overshoot. The view at index 0 waits 100 ms.
	 */
	public static AnimatorSet[] createScaleAnimator(View[] views) {
		animatorsScale = new AnimatorSet[views.length];
		for (int i = 0; i < views.length; i++) {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(views[i], "scaleX", 0.4f, 0.95f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(views[i], "scaleY", 0.4f, 0.95f);
			animatorSet.setDuration(ANIM_DURATION);
			animatorSet.setStartDelay(i * INTERVAL + 100);
			animatorSet.setInterpolator(new OvershootInterpolator());
			animatorSet.play(scaleX).with(scaleY);
			animatorsScale[i] = animatorSet;
		}

		return animatorsScale;
	}

}
