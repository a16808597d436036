/*
 * Confirmation dialog with a message and continue/cancel buttons, styled and laid out from named
 * resources; only continue notifies the listener.
 */
package com.xm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xm.sdk.SDKConfig;

public final class TipsDialog extends Dialog
{
	private Button continueButton;
	private Button cancelButton;
	private TextView contentView;
	private TipsDialogListener listener;
	private Context context;

	public TipsDialog(Context context)
	{
		super(context, SDKConfig.SdkHelper.getStyleResId(context, "XM_Tips_Dialog"));
		this.context = context;
		View view = getLayoutInflater().inflate(SDKConfig.SdkHelper.getLayoutResId(this.context, "xm_layout_tip_dialog"), null);
		continueButton = (Button) view.findViewById(SDKConfig.SdkHelper.getIdResId(this.context, "xm_tips_continue_bt"));
		cancelButton = (Button) view.findViewById(SDKConfig.SdkHelper.getIdResId(this.context, "xm_tips_cancel_bt"));
		contentView = (TextView) view.findViewById(SDKConfig.SdkHelper.getIdResId(this.context, "xm_tips_content_tv"));

		// Neither the back key nor a touch outside closes it, so one of the two buttons must be
		// pressed.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		super.setContentView(view);

		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// The listener is optional and runs before dismiss; with none set, continue just
				// closes the dialog.
				if (listener != null)
				{
					listener.onContinue();
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				dismiss();
			}
		});
	}

	public final void setListener(TipsDialogListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The setters change the views found in the constructor and can be called before or after the
	 * dialog is shown.
	 */
	public final void setContent(String content)
	{
		contentView.setText(content);
	}

	public final void setContinueText(String continueText)
	{
		continueButton.setText(continueText);
	}

	/**
	 * Callback for the continue button only; cancel has no callback.
	 */
	public interface TipsDialogListener
	{
		void onContinue();
	}
}
