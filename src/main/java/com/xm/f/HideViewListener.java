/*
 * Sets a given view to GONE when its animation ends. LoginNavigator attaches it to the outgoing
 * page, so that page stops taking layout space after sliding away.
 */
package com.xm.f;

import android.view.View;
import android.view.animation.Animation;

/**
 * <p>布局动画切换监听</p>
 */
final class HideViewListener implements Animation.AnimationListener {

	private View hiddenView;

	HideViewListener(View view) {
		this.hiddenView = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.hiddenView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
