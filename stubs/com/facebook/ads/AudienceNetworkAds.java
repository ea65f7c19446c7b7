// Stand-in for the Facebook SDK (com.facebook.ads, Audience Network): the class the SDK checks for, to know the library is present.
package com.facebook.ads;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }
}
