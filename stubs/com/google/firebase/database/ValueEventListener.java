package com.google.firebase.database;

import android.support.annotation.NonNull;

/** Stand-in for Firebase's ValueEventListener, told of a node's whole value. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot dataSnapshot);

    void onCancelled(@NonNull DatabaseError databaseError);
}
