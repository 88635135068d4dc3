package com.evvarel.client;

import android.app.Activity;

/**
 * Base of the app's screens; it adds nothing to Activity. It requests no window feature, since
 * some screens set their content before calling super.onCreate.
 */
public class BaseClientActivity extends Activity {
}
