/*
 * Computes a target size for a view from the screen and applies it as fixed layout parameters.
 * initScreenSize must run first, since it fills the static width and height that applyLayoutSize
 * reads, and both stay 0 before that. On extra-large screens only the base dimension for the
 * current orientation is clamped: height in landscape, width in portrait. applyLayoutSize then
 * derives the other dimension from that base by a fixed ratio.
 */
package com.xm.f;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;

import com.xm.sdk.SDKConfig;

/**
 * <p>屏幕宽度适配设置</p>
 */
public final class ScreenMetrics {
	
	private static int width;
	private static int height;
	private static double maxWidthInches = 2.7;
	private static double minWidthInches = 1.8;
	private static double minHeightInches = 1.5;
	private static double maxHeightInches = 2.1;
	private static double heightRatio = 0.7;
	private static double widthRatio = 0.84;
	
	/**
	 * Landscape derives width from height: a height of 500 px gives (int)(500 ×
	 * 1.8157894736842106) = 907 px. Portrait derives height from width: 907 px wide gives 889 px
	 * tall.
	 */
	public static void applyLayoutSize(View view) {
		if (SDKConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			int h = height;
			int w = (int) (h * 1.8157894736842106);
			LayoutParams params = new LayoutParams(w, h);
			view.setLayoutParams(params);
		} else {
			int w = width;
			int h = (int) (w * 0.9803921568627451);
			LayoutParams params = new LayoutParams(w, h);
			view.setLayoutParams(params);
		}
	}
	
	@SuppressLint("NewApi")
	public static void initScreenSize(Context context) {
		// On extra-large screens the size is worked out in physical inches and clamped. On all
		// other screens it is a plain fraction of the pixel size.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			Point size = new Point();
			WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			
			// getRealSize, available from API 17, counts the full display including system bars,
			// and older versions fall back to getSize.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				w.getDefaultDisplay().getSize(size);
			} else {
				w.getDefaultDisplay().getRealSize(size);
			}
			// The screen height and width in inches.
			double screenHeightInches = size.y / displayMetrics.ydpi;
			double baseHeight = screenHeightInches * heightRatio;
			double screenWidthInches = size.x / displayMetrics.xdpi;
			double baseWidth = screenWidthInches * widthRatio;
			
			// Multiplying inches back by dpi gives pixels. For example, a 1600 px wide screen at
			// 160 xdpi is 10 inches, and 8.4 inches after the width ratio.
			width = (int) (displayMetrics.xdpi * baseWidth);
			height = (int) (displayMetrics.ydpi * baseHeight);
			if (SDKConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (baseHeight > maxHeightInches) {
					height = (int) (displayMetrics.ydpi * maxHeightInches);
				}
				
				if (baseHeight < minHeightInches) {
					height = (int) (displayMetrics.ydpi * minHeightInches);
				}
			} else {
				// Continuing that example in portrait, 8.4 inches exceeds the 2.7-inch maximum, so
				// width becomes (int)(160 × 2.7) = 432 px.
				if (baseWidth > maxWidthInches) {
					width = (int) (displayMetrics.xdpi * maxWidthInches);
				}
				if (baseWidth < minWidthInches) {
					width = (int) (displayMetrics.xdpi * minWidthInches);
				}
			}
		} else {
			WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			
			w.getDefaultDisplay().getMetrics(mDisplayMetrics);
			
			// A 1080 × 1920 portrait screen gives width (int)(1080 × 0.84) = 907 and height
			// (int)(1920 × 0.7) = 1344, with no clamping on this path.
			height = (int) (mDisplayMetrics.heightPixels * heightRatio);
			width = (int) (mDisplayMetrics.widthPixels * widthRatio);
		}
	}
}
