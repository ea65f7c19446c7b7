// Stand-in for Login with Amazon (com.amazon.identity.auth.device.workflow): the Activity the sign-in workflow returns through; the stand-in signs in without it.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;

public class WorkflowActivity extends Activity {
}
