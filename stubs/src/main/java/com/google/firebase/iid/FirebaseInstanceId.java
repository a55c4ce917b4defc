// Stand-in for Firebase's push token service, which needs Google Play services and Google's servers:
// the token is made at random on first use and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        String result = token;
        // Already complete when returned, unlike Firebase's task, which may complete only later.
        return Tasks.forResult(() -> result);
    }
}
