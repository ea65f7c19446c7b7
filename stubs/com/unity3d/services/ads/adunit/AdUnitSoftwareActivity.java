// Stand-in for Unity Ads (com.unity3d.services.ads.adunit): the Activity ads play in.
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitSoftwareActivity extends Activity {
}
