package com.google.firebase.auth;

/** Stand-in for Firebase's FirebaseUser: a signed-in account of the in-memory FirebaseAuth. */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
