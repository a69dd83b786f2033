package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, a push service that is not rebuilt here: one token per
 * install, that is per running application. No message is ever delivered to it.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static Application owner;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseInstanceId();
            owner = application;
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
