// Stand-in for the Facebook SDK (com.facebook.gamingservices.cloudgaming): requests to the cloud daemon.
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public class DaemonRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
