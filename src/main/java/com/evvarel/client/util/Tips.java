/*
 * Shows short messages through one shared Toast, replacing the text of the one already shown
 * instead of stacking new ones.
 */
package com.evvarel.client.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Tips {

	private static Toast mToast;
	
	public static void tipShort(Context context, CharSequence content){
		
		// Null or empty text shows nothing. Despite the method name, the toast uses LENGTH_LONG.
		if (!TextUtils.isEmpty(content)) {

			if (mToast == null) {

				// the application's context, so that the kept toast holds no screen
				mToast = Toast.makeText(context.getApplicationContext(), content,
						Toast.LENGTH_LONG);
				
			} else {
				// 避免重复创建toast
				mToast.setText(content);
			}

			mToast.show();
		}
	}
	
	public static void tipShort(Context context, int id){
		// Looks up the string resource by id and passes it to the text version.
		tipShort(context, context.getResources().getString(id));
	}
}
