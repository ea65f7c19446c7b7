// Stand-in for the Facebook SDK (com.facebook.ads, Audience Network): the Activity ads play in.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
