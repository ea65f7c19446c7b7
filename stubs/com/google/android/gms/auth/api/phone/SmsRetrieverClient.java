// Stand-in for Google Play services (com.google.android.gms.auth.api.phone): the SmsRetrieverClient class the SDK checks for, to know Play services are present.
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
    private SmsRetrieverClient() {
    }
}
