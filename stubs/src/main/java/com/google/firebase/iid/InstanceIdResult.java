// Stand-in for Firebase's push token result: what FirebaseInstanceId's task completes with.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
