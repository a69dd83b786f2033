/*
 * Lets a signed-in user look for a chat partner among users whose state is "on", either of a
 * chosen gender or anyone. The male and female buttons first read the user's points, while the
 * random button goes straight to findRandomChat. findRandomChat shows a loading dialog, shows or
 * preloads an ad, builds the onlineUsers listener and runs it once over Users. That listener fills
 * list, sets MAX_LIST_SIZE and require, then calls ProcessRequest, which offers a chat_request to
 * one candidate at a time. It opens Message_Activity on acceptance or moves on after 10 s;
 * deleteRequest stops the whole cycle. A separate persistent listener keeps the points text
 * current until onDestroyView.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Users_MODEL;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.request_model;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.tomer.fadingtextview.FadingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Chats_Fragment extends Fragment {

    private static final String TAG = "TEST_USER_DATA";
    /**
     * Snapshot of list's size taken when the scan finishes; it bounds the cursor random so it
     * wraps within the candidates.
     */
    private int MAX_LIST_SIZE;
    CircleButton find_male, find_female, find_random;
    FirebaseAuth firebaseAuth;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * Candidates from the latest scan, cleared at the start of each search; it may include the
     * searcher's own entry.
     */
    ArrayList<Users_MODEL> list;
    /**
     * Rebuilt by findOnlineUsers for each search, so the gender it filters on is the one of the
     * latest click.
     */
    private ValueEventListener onlineUsers;
    /**
     * Path chat_request/<candidate id>/<own uid>, reassigned for every candidate tried.
     */
    DatabaseReference chat_requester;
    ValueEventListener requestAcceptListener;
    Dialog progressDialog;
    InterstitialAd interstitialAd;
    Button cancelButton;
    /**
     * Gate for ProcessRequest: set true once a scan ends and cleared by an accept or by
     * deleteRequest, which ends the chain of timer callbacks.
     */
    boolean require = false;
    /**
     * Chooses the "show" flag written with each request: "y" for a random search, "n" for a gender
     * search.
     */
    boolean RandomOrNot = true;
    /**
     * Index into list of the candidate currently being asked.
     */
    int random = 0;
    int current_points=0;
    FadingTextView fadingTextView;
    /**
     * The first entry is built from current_points at construction, so it reads 0 until
     * userPointsListener rewrites it.
     */
    String[] fadingtexts = {"Your Current Points : "+current_points,"WELCOME TO HELLO CHAT!"};
    /**
     * Runs the 10 s wait of each request; deleteRequest removes a wait that is still pending.
     */
    Handler handler = new Handler();
    ValueEventListener userPointsListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chats_, container, false);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
        fadingTextView=rootView.findViewById(R.id.fadingTextView);
        // The two texts alternate every 10 seconds.
        fadingTextView.setTexts(fadingtexts);
        fadingTextView.setTimeout(10,TimeUnit.SECONDS);
        list = new ArrayList<>();
        find_male = rootView.findViewById(R.id.find_male);
        find_female = rootView.findViewById(R.id.find_female);
        find_random = rootView.findViewById(R.id.find_random);
        // The ad is requested here so loadAd can already show it on the first search.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        find_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user's own record once; requireNonNull throws if nobody is signed in.
                FirebaseDatabase.getInstance().getReference().child("Users").child(Objects.requireNonNull(firebaseAuth.getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Log.d("scoreTest", "onDataChange: "+Objects.requireNonNull(dataSnapshot.getValue(Users_MODEL.class)).getUserPoints());
                                // Points are stored as a string, so parseInt throws on anything
                                // that is not a whole number.
                                int points = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue(Users_MODEL.class)).getUserPoints());

                    // The test is strictly greater than 80, so a user with exactly 80 points gets
                    // the locked toasts.
                    if (points>80){
                        findRandomChat("f");
                    }else{
                        Toast.makeText(getContext(), "Locked! Require 80 points", Toast.LENGTH_SHORT).show();
                        Toast.makeText(getContext(), "Current Points : "+points, Toast.LENGTH_SHORT).show();
                    }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
        find_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabase.getInstance().getReference().child("Users").child(Objects.requireNonNull(firebaseAuth.getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        int points = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue(Users_MODEL.class)).getUserPoints());

                        if (points>80){
                            findRandomChat("m");
                        }else{
                            Toast.makeText(getContext(), "Locked! Require 80 points", Toast.LENGTH_SHORT).show();
                            Toast.makeText(getContext(), "Current Points : "+points, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
        find_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random search has no points requirement.
                findRandomChat("r");
            }
        });
       // Fires on every change to the user's own record, so the points text follows server updates
       // while the view exists.
       userPointsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int points = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue(Users_MODEL.class)).getUserPoints());
                // A negative value leaves the displayed text unchanged.
                if (points>=0){
                    current_points=points;
                    fadingtexts[0] = "Your Current Points : "+current_points;
                    // setTexts is called again so the rewritten first entry is picked up.
                    fadingTextView.setTexts(fadingtexts);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser!=null){
            // Only attached when signed in; onDestroyView detaches it under the same condition.
            databaseReference.child("Users").child(currentUser.getUid()).addValueEventListener(userPointsListener);
        }
        return rootView;
    }

    /**
     * Shows the interstitial if one is ready; otherwise requests one so a later search can show
     * it.
     */
    private void loadAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void findRandomChat(String gender) {
            // Resets the cursor and candidates so results from a previous search do not carry
            // over.
            random=0;
            list.clear();
            showDialog();
            loadAd();
            // Must run before the listener is attached below, because it is what assigns
            // onlineUsers for this gender.
            findOnlineUsers(gender);
            if (firebaseAuth.getCurrentUser() != null) {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                Query matchOnlineUsers = databaseReference.child("Users");
                matchOnlineUsers.addListenerForSingleValueEvent(onlineUsers);
            }

    }

    private void findOnlineUsers(String gender) {
         onlineUsers =new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                 // Keeps only users whose state is "on" and whose gender matches, ignoring case,
                 // so "f" matches "F"; "r" lets every online user through.
                 for (DataSnapshot userSnapshot: dataSnapshot.getChildren()){
                     Users_MODEL model = userSnapshot.getValue(Users_MODEL.class);
                     if (model.getState().equalsIgnoreCase("on")){

                         if (model.getGender().equalsIgnoreCase(gender) || gender.equals("r")){

                                 Log.d("modelClassTest", "onDataChange: " + model.getGender() + " | Name" + model.getName() + "    | state" + model.getState());
                                 list.add(model);
                                 // Set only when a user matches; the value depends only on gender,
                                 // so every match sets it the same way.
                                 if (gender.equalsIgnoreCase("r")){
                                     RandomOrNot=true;
                                 }else {RandomOrNot=false;}

                         }
                     }
                 }
                FirebaseDatabase.getInstance().getReference().child("Users").removeEventListener(onlineUsers);
                 // Arms ProcessRequest for this search.
                 require=true;
                Log.d(TAG, "Number of Users Online : "+list.size());
                MAX_LIST_SIZE=list.size();
                ProcessRequest();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the dialog is closed so the user is not left waiting.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Could not connect! plz try again", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Builds a fresh dialog for each search; its cancel button is wired later, in ProcessRequest,
     * once a request exists.
     */
    private void showDialog() {
        progressDialog =new Dialog(Objects.requireNonNull(getContext()));
        progressDialog.setContentView(R.layout.find_random_loading);
        cancelButton = progressDialog.findViewById(R.id.cancel_button_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();

    }

    /**
     * Makes one request attempt for list[random]; each later attempt comes from the timer callback
     * or the own-entry branch calling it again.
     */
    private void ProcessRequest() {
        FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
        if (firebaseUser!=null &&require){
            Log.d(TAG, "random_value: " + random+"  | MAX_LIST_SIZE : "+MAX_LIST_SIZE);

            // Fewer than two candidates ends the search with a toast, since the list can hold the
            // searcher's own entry.
            if (MAX_LIST_SIZE>=2) {
                // The searcher's own entry is never sent a request.
                if (!list.get(random).getUser_id().equalsIgnoreCase(firebaseUser.getUid())){

                    chat_requester = databaseReference.child("chat_request").child(list.get(random).getUser_id()).child(firebaseUser.getUid());
                    // Both branches write the same fields except "show"; "res" starts as "n" and
                    // the candidate's side is expected to change it.
                    if (RandomOrNot){
                        HashMap<String, String> user_data = new HashMap<>();
                        user_data.put("requesterId", firebaseUser.getUid());
                        user_data.put("state", "on");
                        user_data.put("show","y");
                        user_data.put("res", "n");
                        chat_requester.setValue(user_data);

                    }else {
                        HashMap<String, String> user_data = new HashMap<>();
                        user_data.put("requesterId", firebaseUser.getUid());
                        user_data.put("state", "on");
                        user_data.put("show","n");
                        user_data.put("res", "n");
                        chat_requester.setValue(user_data);
                    }

                    // Watches this request node for "res" to become "a", meaning the candidate
                    // accepted.
                    requestAcceptListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            request_model model = 	dataSnapshot.getValue(request_model.class);
                            // getValue yields no model for a missing node, so getRes is only read
                            // after the exists check.
                            if (dataSnapshot.exists()) {
                                if (model.getRes().equalsIgnoreCase("a")) {
                                    chat_requester.removeEventListener(requestAcceptListener);
                                    Intent myIntent = new Intent(getContext(), Message_Activity.class);
                                    // The friend id is read before deleteRequest, because
                                    // deleteRequest resets random to 0.
                                    myIntent.putExtra("friend", list.get(random).getUser_id());
                                    // Clears the pending timer and the request node before the
                                    // chat screen opens.
                                    deleteRequest();
                                    startActivity(myIntent);
                                    require = false;
                                }
                            }

                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                        }
                    };
                    chat_requester.addValueEventListener(requestAcceptListener);
                    // After 10000 ms the listener is detached and the node removed. Once the
                    // removal succeeds, the cursor advances and wraps to 0 after the last entry,
                    // e.g. size 3 goes 0,1,2,0. An accept or cancel removes the pending timer in
                    // deleteRequest, so it cannot touch the next search's request.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chat_requester.removeEventListener(requestAcceptListener);
                            chat_requester.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    random++;
                                    if (random > MAX_LIST_SIZE - 1) {
                                        random = 0;
                                    }
                                    // Loops to the next candidate; the call returns without effect
                                    // once require is false.
                                    ProcessRequest();
                                }
                            });

                        }
                    }, 10000);

                    // Cancelling clears require and removes the pending timer.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRequest();
                        }
                    });


                }
                else {
                    // Skips the searcher's own entry without writing anything; for example, with
                    // size 2 and self at index 0, the cursor moves to 1 and the next call sends
                    // the request there.
                    Log.d(TAG, "Same User Id");
                    random++;
                    if (random > MAX_LIST_SIZE - 1) {
                        random = 0;
                    }
                    ProcessRequest();
                }
            }else{
                // No usable candidates: close the dialog and tell the user.
                progressDialog.dismiss();
                   Toast.makeText(getActivity(), "Could not connect! plz try again", Toast.LENGTH_SHORT).show();
            }
    }

    }


    /**
     * Shared stop path for acceptance, the cancel button and onPause: it clears require, cancels
     * timers, closes the dialog and removes the request node.
     */
    private void deleteRequest() {
        FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
        if (firebaseUser!=null){
            require=false;
            // A null token removes every pending runnable of this handler, which here is the 10 s
            // wait.
            handler.removeCallbacksAndMessages(null);
            // Wrapped because the dialog and listener fields stay null until a search has run.
            try {
                progressDialog.dismiss();
                chat_requester.removeEventListener(requestAcceptListener);
            }catch (Exception e){
                Log.d(TAG, "deleteRequest: No Request Available");
            }

            try {
                // Rebuilds the request path from list[random]; on an empty list get throws and the
                // error is only logged.
                FirebaseDatabase.getInstance().getReference().child("chat_request").child(list.get(random).getUser_id()).child(firebaseUser.getUid())
                        .removeValue();
            }catch (Exception e){
                Log.d(TAG, "deleteRequest: "+e);
            }
            // Resets the cursor so the next search starts at the first candidate.
            random=0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen withdraws any open request and stops the search.
        deleteRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser!=null){
            // Detaches the points listener that onCreateView attached.
            databaseReference.child("Users").child(currentUser.getUid()).removeEventListener(userPointsListener);
        }
    }

}
