package com.google.firebase.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Stand-in for Firebase's ChildEventListener, told of each child added, changed or removed. */
public interface ChildEventListener {

    void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

    void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

    void onChildRemoved(@NonNull DataSnapshot dataSnapshot);

    void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

    void onCancelled(@NonNull DatabaseError databaseError);
}
