package com.google.firebase.iid;

/**
 * Stand-in for Firebase Cloud Messaging's instance id result (see FirebaseInstanceId).
 */
public interface InstanceIdResult {
    String getToken();
}
