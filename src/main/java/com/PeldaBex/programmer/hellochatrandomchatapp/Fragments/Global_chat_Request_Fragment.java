/*
 * Shows the entries under the database's "Global" node in a list with the newest on top, and
 * prunes old ones. A child listener adds each entry as it arrives and notifies the adapter;
 * entries that cannot be converted are deleted. A value listener on the same node rescans every
 * entry whenever anything there changes. Entries older than three minutes are first marked "f" and
 * later deleted two minutes after a scan finds them no longer "on". onCreateView attaches both
 * listeners and onDestroyView removes them.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PeldaBex.programmer.hellochatrandomchatapp.Adapters.global_fragment_adapter;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Global_Request_User_Data;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class Global_chat_Request_Fragment extends Fragment {



    RecyclerView recyclerView;
    /**
     * Filled by the child listener in arrival order and shared with the adapter, so adds appear
     * after notifyDataSetChanged.
     */
    ArrayList<Global_Request_User_Data> list;
    global_fragment_adapter adapter;
    FirebaseDatabase firebaseDatabase;
    FirebaseAuth firebaseAuth;
    DatabaseReference rootRef;
    ChildEventListener listener ;
    ValueEventListener expiryListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

         View globalChat = inflater.inflate(R.layout.fragment_global_chat__request_, container, false);
         recyclerView = globalChat.findViewById(R.id.global_fragment_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout with stack-from-end puts the most recently added entry at the top of the
        // screen.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
         firebaseAuth = FirebaseAuth.getInstance();
         firebaseDatabase=FirebaseDatabase.getInstance();
         rootRef =firebaseDatabase.getReference();
         list =new ArrayList<>();
         adapter=new global_fragment_adapter(list,getContext());
         // Must come before findUserRequest, which registers the listener field this creates.
         createListner();
         findUserRequest();
         recyclerView.setAdapter(adapter);
         removeExpiredRequest();
         return globalChat;
    }

    private void createListner() {
        listener=new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // An entry that fails to convert is deleted from "Global" instead of shown.
                try {
                    Global_Request_User_Data data = dataSnapshot.getValue(Global_Request_User_Data.class);
                    list.add(data);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    FirebaseDatabase.getInstance().getReference().child("Global")
                            .child(Objects.requireNonNull(dataSnapshot.getKey())).removeValue();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    private void removeExpiredRequest() {
        // addValueEventListener returns the listener itself, kept so onDestroyView can detach it.
        expiryListener = FirebaseDatabase.getInstance().getReference().child("Global").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                 long CurrentTime = Calendar.getInstance().getTimeInMillis();
                for (DataSnapshot data :dataSnapshot.getChildren()){
                    try{
                        // "time" is a millisecond string; a missing or non-numeric value jumps to
                        // the outer catch.
                        long prevTime = Long.parseLong(Objects.requireNonNull(data.getValue(Global_Request_User_Data.class)).getTime());
                        // 180000 ms is three minutes; for example, a time of 1000 is expired once
                        // the clock passes 181000.
                        if (data.exists() && CurrentTime > (prevTime+180000)) {
                            try {
                                FirebaseDatabase.getInstance().getReference().child("Global")
                                        .child(Objects.requireNonNull(data.getValue(Global_Request_User_Data.class)).getMessageId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot Data) {

                                        // The fresh read only confirms the node exists; the "on"
                                        // test uses the state from the outer scan.
                                        if (Data.exists() && Objects.requireNonNull(data.getValue(Global_Request_User_Data.class)).getState().equalsIgnoreCase("on")){

                                            // This write changes "Global", so the value listener
                                            // runs again; on that pass the state is "f", the else
                                            // branch is taken and deletion is scheduled.
                                            FirebaseDatabase.getInstance().getReference().child("Global")
                                                    .child(Objects.requireNonNull(data.getKey())).child("state").setValue("f");
                                        }else {

                                            // Deletion waits 120000 ms, two minutes; a delete of
                                            // an already removed node is just logged if it fails.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        FirebaseDatabase.getInstance().getReference().child("Global")
                                                                .child(Objects.requireNonNull(data.getKey())).removeValue();
                                                    }catch (Exception e){
                                                        Log.d("exceptionDelete", "run: "+e);
                                                    }
                                                }
                                            }, 120000);

                                                            }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                            }catch (Exception e){
                                Log.d("errorShown", "onDataChange: "+e);
                            }
                        }
                    }catch (Exception e){
                        try {
                             // In the fallback, entries with a "title" child are kept and all
                             // others are deleted.
                             if (!data.child("title").exists()){
                                 FirebaseDatabase.getInstance().getReference().child("Global")
                                         .child(Objects.requireNonNull(data.getKey())).removeValue();
                             }
                        }catch (Exception e2){
                            Log.d("GLOBAL_CHAT_LOG", "onDataChange: " + e2);
                        }

                    }

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void findUserRequest() {
        // The child listener first reports every existing entry, then each new one.
        rootRef.child("Global").addChildEventListener(listener);
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.d("globalFragment", "onPause: Fragment Paused");
       // Both listeners stay attached after a pause, so the list keeps up; onDestroyView removes
       // them.
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("globalFragment", "onResume: Fragment Resumed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed here and not on pause, so the list keeps updating while the
        // view exists.
        rootRef.child("Global").removeEventListener(listener);
        rootRef.child("Global").removeEventListener(expiryListener);
    }


}
