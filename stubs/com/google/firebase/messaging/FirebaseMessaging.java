/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): getToken answers a
   Task with the push token FirebaseInstanceId makes and keeps locally. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * This task is already complete, while Firebase's task completes asynchronously.
     */
    public Task<String> getToken() {
        try {
            return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
