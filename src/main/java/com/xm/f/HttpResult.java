/*
 * Holds the outcome of a request as a code, message, data string, exception and user. It also
 * provides two static helpers that swap one view for another with 200 ms slide animations, which
 * the navigators call. Both helpers make both views visible, slide them together, and hide the
 * outgoing view once its animation ends. The result fields start at code -1 and empty strings
 * until the setters fill them.
 */
package com.xm.f;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 请求结果封装
 */
public class HttpResult {

	private int code = -1;
	private String message = "";
	private String data = "";
	private Exception exception;
	private UserInfo user;

	/**
	 * Slides outView off to the right by its own width while inView enters from one width to the
	 * left, over the same 200 ms, so the two move side by side.
	 */
	public static void swapViewsSlideRight(final View outView, final View inView) {
		final TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		outAnim.setDuration(200L);
		final TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		inAnim.setDuration(200L);
		// inView must be visible for its entry to be drawn, and outView may already be GONE from
		// an earlier swap, so both are set visible first.
		outView.setVisibility(View.VISIBLE);
		inView.setVisibility(View.VISIBLE);
		outView.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			// Hiding the outgoing view at the end keeps it from reappearing at its original place
			// once the translation finishes.
			public void onAnimationEnd(Animation animation) {
				outView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		inView.startAnimation(inAnim);
	}

	/**
	 * Vertical version of the swap: outView moves down by its own height while inView drops in
	 * from one height above.
	 */
	public static void swapViewsSlideDown(final View outView, final View inView) {
		final TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
		outAnim.setDuration(200L);
		final TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		inAnim.setDuration(200L);
		outView.setVisibility(View.VISIBLE);
		inView.setVisibility(View.VISIBLE);
		outView.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				outView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		inView.startAnimation(inAnim);
	}
	
	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * The nested user is rendered through UserInfo.toString.
	 */
	@Override
	public String toString() {
		return "XMHttpResult{" +
				"code=" + code +
				", msg='" + message + '\'' +
				", data='" + data + '\'' +
				", exception=" + exception +
				", user=" + user +
				'}';
	}
}
