/*
 * Shows and dismisses one shared loading dialog and builds confirm dialogs, posting every action
 * to the activity's UI thread so callers may invoke them from any thread. The static loadingDialog
 * field links showLoading and dismissLoading: showing replaces any dialog already open, and
 * dismissing clears the field.
 */
package com.xm.f;

import android.app.Activity;

import com.xm.widgets.LoadingDialog;
import com.xm.widgets.TipsDialog;
import com.xm.widgets.TipsDialog.TipsDialogListener;

/**
 * <p>对话框工具类</p>
 */
public final class DialogHelper {

	private static LoadingDialog loadingDialog;

	private DialogHelper() {
	}

	public static void showLoading(final Activity activity, final String message, final boolean cancelable) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Dismissing the earlier dialog first keeps only one loading dialog on screen
					// when showLoading is called twice without dismissLoading.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					
					loadingDialog = LoadingDialog.show(activity);
					loadingDialog.setMessage(message);
					loadingDialog.setCancelable(false);
					loadingDialog.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	public static void dismissLoading(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						// Clearing the field makes a second dismissLoading call a no-op.
						loadingDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	/**
	 * Shows a TipsDialog with its default texts and passes the listener through to it.
	 */
	public static void showConfirm(final Activity activity,final TipsDialogListener listener) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TipsDialog d = new TipsDialog(activity);
				d.setListener(listener);
				d.show();
			}
			
		});
		
	}
	
	/**
	 * Works like showConfirm, but sets the continue text and the content to a confirmation for
	 * cancelling the payment.
	 */
	public static void showCancelPaymentConfirm(final Activity activity,final TipsDialogListener listener) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				TipsDialog d = new TipsDialog(activity);
				d.setContinueText("确定");
				d.setContent("确定取消支付吗？");
				d.setListener(listener);
				d.show();
			}
			
		});
		
	}
}
