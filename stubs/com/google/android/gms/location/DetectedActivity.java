// Stand-in for Google Play services (com.google.android.gms.location): the DetectedActivity class the SDK checks for, to know Play services are present.
package com.google.android.gms.location;

public class DetectedActivity {
    private DetectedActivity() {
    }
}
