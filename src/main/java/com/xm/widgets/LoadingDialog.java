/*
 * Spinner dialog built from a named style and layout; its image rotates while the dialog has
 * window focus, and setMessage sets its text.
 */
package com.xm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm.sdk.SDKConfig;

public final class LoadingDialog extends Dialog
{
	private static LoadingDialog instance;
	private Context context = null;

	private LoadingDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		this.context = context;
	}

	/**
	 * Each call builds a new dialog and stores it in the static instance, replacing the previous
	 * one; it is returned without being shown, so the caller calls show() on it.
	 */
	public static LoadingDialog show(Context context)
	{
		instance = new LoadingDialog(context, SDKConfig.SdkHelper.getStyleResId(context, "XM_ProgressDialog"));
		instance.setContentView(SDKConfig.SdkHelper.getLayoutResId(context, "xm_layout_loading"));
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		return instance;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		if (instance == null)
		{
			return;
		}
		ImageView loadingIv = (ImageView) findViewById(SDKConfig.SdkHelper.getIdResId(context, "xm_loading_iv"));
		// One full turn every 1500 ms around the image centre, repeating forever at constant
		// speed; it restarts on each focus change.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(Animation.RESTART);
		loadingIv.startAnimation(rotateAnimation);
	}

	/**
	 * Returns the static instance, which allows chaining such as show(context).setMessage(text);
	 * if the layout lacks the text view, the message is simply not set.
	 */
	public final LoadingDialog setMessage(String message)
	{
		if (instance != null)
		{
			TextView loadingTv = (TextView) instance.findViewById(SDKConfig.SdkHelper.getIdResId(context, "xm_loading_tv"));
			if (loadingTv != null)
			{
				loadingTv.setText(message);
			}
		}
		return instance;
	}
}
