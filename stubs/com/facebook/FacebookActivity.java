// Stand-in for the Facebook SDK (com.facebook): the Activity Facebook dialogs run in; the stand-in's dialogs answer without it.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
