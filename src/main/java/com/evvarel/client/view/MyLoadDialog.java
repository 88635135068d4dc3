/*
 * Builds a loading dialog: createProgressDialog makes a new untitled dialog in the dialog theme
 * and fills it from progress_dialog. It sets the message text unless message is empty, in which
 * case the layout's own text stays. The receiver itself is not used, and touches outside do not
 * dismiss the result.
 */
package com.evvarel.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvarel.client.R;

public class MyLoadDialog extends Dialog {
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public MyLoadDialog(Context context) {
		super(context);
	}

	public MyLoadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MyLoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyLoadDialog createProgressDialog(Context context, String message){
		MyLoadDialog progress = new MyLoadDialog(context, R.style.dialog);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null);
		if (!TextUtils.isEmpty(message)) {
			TextView tvMessage = (TextView) view.findViewById(R.id.message);
			tvMessage.setText(message);
		}
		progress.setContentView(view);
		progress.setCanceledOnTouchOutside(false);
		return progress;
	}
}
