package com.google.firebase.auth;

/** Stand-in for Firebase's AuthResult: what a successful sign-in Task of FirebaseAuth holds. */
public interface AuthResult {
}
