/*
 * Draggable overlay button that opens the user center when tapped while a login token is present.
 * The constructor measures the screen and adds the button to the WindowManager hidden, and
 * show/hide toggle its visibility. onTouch moves it during a drag, shows a drop target for hiding
 * it, and snaps it to the left or right edge on release. It then schedules a Timer task whose
 * message to the handler dims the button after five idle seconds. The dragged flag set in onTouch
 * decides whether the click that follows counts as a tap.
 */
package com.xm.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xm.bean.SdkParams;
import com.xm.f.UserInfo;
import com.xm.sdk.SDKConfig;
import com.xm.sdk.XMSDK;
import com.xm.view.XMUsercenterActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class FloatWindow implements View.OnTouchListener
{
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;
	private float downX;
	private float downY;
	private boolean dragged;
	private TimerTask hideTimerTask;
	private int margin;
	private boolean autoHideScheduled;
	private boolean hintAdded;
	private int hitRange;
	private int hitSize;
	private WindowManager.LayoutParams hintLayoutParams;
	View floatView;
	private View hintView;
	private Timer timer;
	private boolean atRightEdge;
	private Context context;
	/**
	 * Bound to the constructing thread's looper, so the timer's message is handled on that thread
	 * rather than on the Timer thread; the object must be built on the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// Message 0 comes from the idle timer and dims the button.
			if (msg.what == 0)
			{
				layoutParams.alpha = 0.5f;
				windowManager.updateViewLayout(floatView, layoutParams);
			}
		}
	};

	public FloatWindow(Context context)
	{
		this.context = context;
		// Sizes in pixels: margin 35dp, button hit square 50dp, drop zone 150dp; at density 3
		// these are 105, 150 and 450.
		margin = UserInfo.dpToPx(this.context, 35);
		hitSize = UserInfo.dpToPx(this.context, 50);
		hitRange = hitSize * 3;
		statusBarHeight = getStatusBarHeightInPixel(this.context);
		timer = new Timer();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// screenHeight must already be set here, because createLayoutParams reads it for the
		// starting y.
		layoutParams = createLayoutParams();
		hintLayoutParams = createLayoutParams();
		floatView = View.inflate(this.context, SDKConfig.SdkHelper.getLayoutResId(this.context, "xm_layout_float_view"), null);
		hintView = View.inflate(this.context, SDKConfig.SdkHelper.getLayoutResId(this.context, "xm_layout_float_hiden"), null);
		// The button is added to the window once, here, and afterwards only its visibility
		// changes; hintView is added and removed on each drag.
		windowManager.addView(floatView, layoutParams);
		floatView.setVisibility(View.GONE);
		// The hint sits at half the screen width and two thirds of the height, shifted up and left
		// by margin; on a 1080x1920 screen at density 3 that is x 435, y 1175.
		hintLayoutParams.x = screenWidth / 2 - margin;
		hintLayoutParams.y = screenHeight / 3 * 2 - margin;
		floatView.setOnTouchListener(this);
		floatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// After a drag, dragged stays true, so the click that follows the release is
				// ignored; with no token the tap does nothing.
				if (!dragged)
				{
					if (TextUtils.isEmpty(SdkParams.getInstance().getToken()))
					{
						return;
					}
					Intent usercenterIntent = new Intent(XMSDK.mActivity, XMUsercenterActivity.class);
					XMSDK.mActivity.startActivity(usercenterIntent);
				}
			}
		});
	}

	private static int getStatusBarHeightInPixel(Context context)
	{
		Resources resources = context.getResources();
		int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (identifier > 0)
		{
			return resources.getDimensionPixelSize(identifier);
		}
		// Returns -1 when the resource is missing; the drag math below then subtracts -1, placing
		// the view one pixel lower.
		return -1;
	}

	private WindowManager.LayoutParams createLayoutParams()
	{
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// Window type depends on API level: application overlay from O, toast from KitKat, phone
		// type before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		else
		{
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		windowParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the app window underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Left|top gravity makes x and y offsets from the top-left corner, which the drag and snap
		// math relies on.
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = screenHeight / 2;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return windowParams;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		int rX = (int) ev.getRawX();
		int rY = (int) ev.getRawY();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the float view onto the hint area hides it
			if (!SDKConfig.floatHidden)
			{
				int floatViewLeft = layoutParams.x;
				int floatViewRight = floatViewLeft + hitSize;
				int floatViewTop = layoutParams.y;
				int floatViewBottom = floatViewTop + hitSize;
				// The drop zone is a hitRange square centred on the hint position plus margin, and
				// the button is treated as a hitSize square. With the numbers above the zone spans
				// x 315..765 and y 1055..1505, so a button at 400,1100 (ending at 550,1250) lies
				// strictly inside and is hidden.
				int hintViewLeft = hintLayoutParams.x + margin - hitRange / 2;
				int hintViewRight = hintViewLeft + hitRange;
				int hintViewTop = hintLayoutParams.y + margin - hitRange / 2;
				int hintViewBottom = hintViewTop + hitRange;
				if (hintViewLeft < floatViewLeft && floatViewRight < hintViewRight && hintViewTop < floatViewTop && hintViewBottom > floatViewBottom)
				{
					hide();
					SDKConfig.floatHidden = true;
				}
			}
			if (hintAdded)
			{
				windowManager.removeView(hintView);
				hintAdded = false;
			}
			// Left of the midpoint snaps to x 0, and at or past it to x screenWidth; for example,
			// x 600 on a 1080-wide screen animates to 1080 over 200 ms.
			if (layoutParams.x >= screenWidth / 2)
			{
				atRightEdge = true;
			}
			else if (layoutParams.x < screenWidth / 2)
			{
				atRightEdge = false;
			}
			// Snap to the nearest screen edge
			ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.x, atRightEdge ? screenWidth : 0);
			valueAnimator.setDuration(200);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public final void onAnimationUpdate(ValueAnimator animator)
				{
					layoutParams.x = (Integer) animator.getAnimatedValue();
					windowManager.updateViewLayout(floatView, layoutParams);
				}
			});
			valueAnimator.start();
			autoHideScheduled = true;
			// Only one dim task is pending at a time: any earlier one is cancelled before a new
			// five-second task goes on the shared timer.
			if (hideTimerTask != null)
			{
				try
				{
					hideTimerTask.cancel();
					hideTimerTask = null;
				}
				catch (Exception e)
				{
				}
			}
			hideTimerTask = new TimerTask()
			{
				@Override
				public final void run()
				{
					handler.sendEmptyMessage(0);
				}
			};
			if (autoHideScheduled)
			{
				timer.schedule(hideTimerTask, 5000);
				downX = 0;
				downY = 0;
				break;
			}
			downX = 0;
			downY = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			// getX/getY are offsets within the button, kept so the moved button stays under the
			// same point of the finger.
			downX = ev.getX();
			downY = ev.getY();
			// Touching restores full opacity, undoing any dim.
			layoutParams.alpha = 1;
			windowManager.updateViewLayout(floatView, layoutParams);
			dragged = false;
			break;
			case MotionEvent.ACTION_MOVE:
				float moveX = ev.getX();
				float moveY = ev.getY();
				if (!hintAdded)
				{
					windowManager.addView(hintView, hintLayoutParams);
					hintAdded = true;
				}
				// Both axes must move more than 3 px from the down point before the view moves and
				// dragged is set; a purely horizontal or vertical drag leaves it in place.
				if (Math.abs(downX - moveX) > 3f && Math.abs(downY - moveY) > 3f)
				{
					dragged = true;
					// Raw screen coordinates minus the in-view offset give the top-left position;
					// y also subtracts the status bar height.
					layoutParams.x = (int) (rX - downX);
					layoutParams.y = (int) (rY - downY - statusBarHeight);
					windowManager.updateViewLayout(floatView, layoutParams);
				}
				break;
		default:
			break;

		}
		// Returning false lets the view's own touch handling run, and that is what fires the click
		// listener.
		return false;
	}

	public final void show()
	{
		if (floatView != null)
		{
			floatView.setVisibility(View.VISIBLE);
		}
	}

	public final void hide()
	{
		if (floatView != null)
		{
			floatView.setVisibility(View.GONE);
		}
	}
}
