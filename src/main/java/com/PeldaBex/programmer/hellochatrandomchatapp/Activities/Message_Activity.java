/*
 * Runs one chat screen between the signed-in user and the friend whose id arrives as the "friend"
 * intent extra. Every message is written twice, once under Messages/<me>/<friend> and once under
 * Messages/<friend>/<me>, and the screen reads only the first path. showPreviousMessages listens
 * to the newest page and keeps receiving new and changed messages, while swipe-to-refresh calls
 * loadMoreMessages to put the page before mLastKey at the top. Both listeners fill the shared list
 * that the adapter renders and are recorded in attached so onDestroy can remove them. A text send
 * also sets the friend's Recieved flag and pushes a Notifications record; an image send uploads to
 * Storage first.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.PeldaBex.programmer.hellochatrandomchatapp.Adapters.Message_List_recyclerview_adapter;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Message_data;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Users_MODEL;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.model_for_messages;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Message_Activity extends AppCompatActivity {

    FirebaseStorage storage;
    String friend_id;
    EditText message;
    CircleButton send, send_image;
    RecyclerView chat_list;
    /**
     * Root folder for uploaded pictures; onActivityResult adds <uid>/<random uuid>.jpg below it.
     */
    StorageReference storageReference;
    FirebaseAuth firebaseAuth;
    FirebaseDatabase firebaseDatabase;
    /**
     * Points at Messages; every message read and write branches from it as
     * Messages/<owner>/<other>/<push key>.
     */
    DatabaseReference databaseReference;
    /**
     * Built over the same ArrayList as list, so the listeners change list directly and then only
     * call notifyDataSetChanged.
     */
    Message_List_recyclerview_adapter adapter;
    SwipeRefreshLayout swipeLayout;
    /**
     * Passed to startActivityForResult by the image button and checked in onActivityResult to pick
     * out the gallery result.
     */
    private static final int GALLARY_PICK_CODE = 26;
    /**
     * Multiplies MESSAGES_PER_PAGE in showPreviousMessages; at 1 the first query asks for the last
     * 15 entries.
     */
    private int pageNumber = 1 ;
    /**
     * Page size; loadMoreMessages asks for one more than this because endAt includes the boundary
     * key, which is already shown.
     */
    private static final int MESSAGES_PER_PAGE = 15 ;
    /**
     * Counts children received since the last reset. The child that brings it to 1 sets mLastKey,
     * and in loadMoreMessages it is also the insert index, so a page keeps its ascending order at
     * the top of list.
     */
    private int idlePos = 0;
    /**
     * Key of the oldest message received into list; the next older page uses it as its inclusive
     * endAt bound.
     */
    private String mLastKey = "";
    /**
     * The child listeners of showPreviousMessages and loadMoreMessages, removed in onDestroy.
     */
    private HashMap<ChildEventListener, Query> attached = new HashMap<>();


    /**
     * Messages in display order, oldest first: showPreviousMessages appends, loadMoreMessages
     * inserts at the front.
     */
    ArrayList<Message_data> list = new ArrayList<>();


    /**
     * Reassigned by addValueTodatabase on every send.
     */
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_);

        // The "friend" extra is required; it names the other user's id, which appears in every
        // Messages and Recieved path built here.
        friend_id = getIntent().getExtras().getString("friend");
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference().child("Messages");
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference().child("Images");

        /*
        assigning id's to the features
         */

        chat_list = findViewById(R.id.chat_list);
        swipeLayout = findViewById(R.id.swipeLayout) ;
        chat_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Message_List_recyclerview_adapter(list, Message_Activity.this);
        chat_list.setHasFixedSize(true);

        message = findViewById(R.id.message);
        send = findViewById(R.id.message_send_button);
        send_image = findViewById(R.id.add_images);

        // Starts the live listener on the newest page; its snapshots arrive asynchronously, after
        // onCreate has returned and the adapter is set.
        showPreviousMessages();
        chat_list.setAdapter(adapter);

        /*
        Send Button onClicks
         */
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty skips only empty input; a message made of spaces is still
                // sent.
                if (!TextUtils.isEmpty(message.getText())) {
                    // The text is read before the field is cleared, since the following setText
                    // empties it.
                    addValueTodatabase(message.getText().toString());
                    message.setText("");

                    // Hides the soft keyboard using the window token of the view that has focus.
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(Objects.requireNonNull(Message_Activity.this.getCurrentFocus()).getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        /*
        other buttons onClick
         */


        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLARY_PICK_CODE);
            }
        });

        /*
            Swip to refresh listener
         */

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber++;
                // Resetting idlePos makes the first child of the next page both set mLastKey and
                // go in at index 0.
                idlePos = 0 ;
                loadMoreMessages();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        // Proceeds only for a signed-in user, this request code, RESULT_OK and a non-null content
        // Uri; any other result is ignored without feedback.
        if (firebaseUser != null) {
            if (requestCode == GALLARY_PICK_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri imageUrl = data.getData();
                            if (imageUrl != null) {
                                // Each upload gets a fresh random name under the sender's uid
                                // folder, so repeated picks of the same image never overwrite one
                                // another.
                                final StorageReference image_path = storageReference.child(firebaseUser.getUid())
                                        .child(UUID.randomUUID().toString() + ".jpg");
                                // Two async steps in order: the upload has to finish before
                                // getDownloadUrl can resolve, and only that URL, not the local
                                // Uri, is stored in the message.
                                image_path.putFile(imageUrl).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        Toast.makeText(Message_Activity.this, "Upload Done", Toast.LENGTH_SHORT).show();
                                        image_path.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                String imageUrl = uri.toString();
                                                Log.d("imsmart", imageUrl);
                                                // The download URL becomes the message body, so both
                                                // chat copies point at the stored file.
                                                sendImage(imageUrl);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(Message_Activity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(Message_Activity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes an image message as two records, like addValueTodatabase, but with type "image", sor
     * "5" on the sender's copy and "4" on the friend's, and each copy's key set to its own push
     * key. It pushes no Notifications record and does not touch Recieved.
     */
    private void sendImage(String imageUrl) {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
           // push() generates the keys on the client, so both keys are known before anything is
           // written.
           DatabaseReference dataRef1 = databaseReference.child(firebaseUser.getUid()).child(friend_id).push();
            DatabaseReference dataRef2 = databaseReference.child(friend_id).child(firebaseUser.getUid()).push();
            // Only the clock time is stored, for example "3:07 PM" in the device's default locale
            // and time zone; no date is kept.
            String time = new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime());

            HashMap<String, String> myCopy = new HashMap<>();
            myCopy.put("message", imageUrl);
            myCopy.put("sor", "5");
            myCopy.put("time", time);
            myCopy.put("seen", "0");
            myCopy.put("type", "image");
            myCopy.put("key" , dataRef1.getKey());

            HashMap<String, String> friendCopy = new HashMap<>();
            friendCopy.put("message", imageUrl);
            friendCopy.put("sor", "4");
            friendCopy.put("time", time);
            friendCopy.put("seen", "0");
            friendCopy.put("type", "image");
            friendCopy.put("key" , dataRef2.getKey());

            dataRef1.setValue(myCopy);
            dataRef2.setValue(friendCopy);

        }
    }


    /**
     * Writes a text message as the sender's copy under Messages/<me>/<friend> with sor "1" and the
     * friend's copy under Messages/<friend>/<me> with sor "0", both with the same time and seen
     * "0". The notification and indicator writes follow only after the friend's copy is stored.
     */
    private void addValueTodatabase(final String text) {
        user = firebaseAuth.getCurrentUser();
        if (user != null) {
            DatabaseReference dataRef1 = databaseReference.child(user.getUid()).child(friend_id).push();
            DatabaseReference dataRef2 = databaseReference.child(friend_id).child(user.getUid()).push();
            String time = new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime());

            HashMap<String, String> myCopy = new HashMap<>();
            myCopy.put("message", text);
            myCopy.put("sor", "1");
            myCopy.put("time", time);
            myCopy.put("seen", "0");
            myCopy.put("type", "text");
            // Keys are crossed: if dataRef1 gets key -A and dataRef2 gets -B, this copy stores -B
            // and the friend's copy stores -A. The friend's showPreviousMessages then writes seen
            // under Messages/<me>/<friend>/-A, which is the sender's own copy.
            myCopy.put("key" , dataRef2.getKey());

            HashMap<String, String> friendCopy = new HashMap<>();
            friendCopy.put("message", text);
            friendCopy.put("sor", "0");
            friendCopy.put("time", time);
            friendCopy.put("seen", "0");
            friendCopy.put("type", "text");
            friendCopy.put("key" , dataRef1.getKey());

            dataRef1.setValue(myCopy);
            // Chained on the friend's copy only; if that write fails, no notification or indicator
            // write happens.
            dataRef2.setValue(friendCopy).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    sendNotification(text);
                    setIndicator();
                }
            });

        }

    }

    /**
     * Sets newM to "y" on the friend's entry Recieved/<friend>/<me>, which Message_Recieved reads
     * to show its new-message marker. The single read of the sender's own entry is only logged,
     * and the write runs on every onDataChange, whatever the snapshot holds.
     */
    private void setIndicator() {
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {

            FirebaseDatabase.getInstance().getReference().child("Recieved").child(user.getUid())
                    .child(friend_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d("notifier", "onDataChange: " + dataSnapshot.getKey());

                    model_for_messages model = dataSnapshot.getValue(model_for_messages.class);
                    if (model != null) {
                        Log.d("notifierCheck", "onDataChange : " + model.getNewM());
                    }
                    FirebaseDatabase.getInstance().getReference().child("Recieved").child(friend_id)
                            .child(user.getUid()).child("newM").setValue("y");

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Writes a record under Notifications/<friend>, with the sender's own name, and delivers
     * nothing itself. It is skipped entirely when the friend has no token_id.
     */
    private void sendNotification(final String message) {
        // Reads the whole Users node once because it needs two records from it: the friend's for
        // token_id and the sender's for the display name.
        FirebaseDatabase.getInstance().getReference().child("Users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Users_MODEL user = dataSnapshot.child(friend_id).getValue(Users_MODEL.class);
                assert user != null;
               if(user.getToken_id() != null){

                   HashMap<String,String> notifyMapData = new HashMap<>();
                   notifyMapData.put("from_id" , firebaseAuth.getUid());
                   notifyMapData.put("message" , message);
                   notifyMapData.put("from_name" , dataSnapshot.child(firebaseAuth.getUid()).getValue(Users_MODEL.class).getName());
                   notifyMapData.put("icon" , "default");
                   // The token comes from the friend's Users record; each record is pushed under
                   // Notifications/<friend>, so one friend can hold many entries.
                   notifyMapData.put("token" , user.getToken_id());

                   FirebaseDatabase.getInstance().getReference().child("Notifications")
                           .child(friend_id).push().setValue(notifyMapData).addOnSuccessListener(new OnSuccessListener<Void>() {
                       @Override
                       public void onSuccess(Void aVoid) {
                          Log.d("messageSent" , "onSuccess:  Message Sent Sucessfully");
                       }
                   });
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns up to 15 children with keys less than mLastKey, in ascending key order, and mLastKey
     * itself, which is already shown and skipped. The listener stays attached until onDestroy.
     */
    private void loadMoreMessages() {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if(firebaseUser!=null){
            // Captured before the listener attaches, because onChildAdded reassigns mLastKey while
            // this query is still delivering and the skip test must compare against the original
            // boundary.
            final String shownKey = mLastKey;
            Query older = databaseReference.child(firebaseUser.getUid())
                    .child(friend_id).orderByKey().endAt(mLastKey).limitToLast(MESSAGES_PER_PAGE + 1);
            attached.put(older.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    // The boundary child also stops the spinner, so a refresh that finds no older
                    // messages still ends.
                    if (dataSnapshot.getKey().equals(shownKey)) {
                        swipeLayout.setRefreshing(false);
                        return;
                    }
                    Log.d("testDuplicates", "onChildAdded: " + dataSnapshot.getKey() + "1");
                    Message_data message = dataSnapshot.getValue(Message_data.class);
                    // Inserting at the running idlePos keeps ascending order: each newer child
                    // lands just after the previous one and ahead of what list already held.
                    list.add(idlePos++,message);
                    // The page's first child is its oldest, so it becomes the boundary for the
                    // next refresh.
                    if(idlePos==1){
                        mLastKey = dataSnapshot.getKey();
                    }
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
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
            }), older);
        }
    }

    /**
     * Attaches the screen's main listener on the last pageNumber * MESSAGES_PER_PAGE entries of
     * Messages/<me>/<friend>. It delivers that window first and then each new message as it
     * arrives, appending to list, and it marks texts from the friend as read.
     */
    private void showPreviousMessages() {
       final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            Query latest = databaseReference.child(firebaseUser.getUid())
                    .child(friend_id).limitToLast(pageNumber * MESSAGES_PER_PAGE);
            attached.put(latest.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    // Incremented before the check, so the first snapshot delivered makes idlePos
                    // 1 and sets mLastKey to the oldest key in the window.
                    idlePos++;
                    Log.d("testDuplicates", "onChildAdded: " + dataSnapshot.getKey() + "1");
                    Message_data message = dataSnapshot.getValue(Message_data.class);
                    list.add(message);
                    if(idlePos==1){
                        mLastKey = dataSnapshot.getKey();
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest row after every addition, including each row of the
                    // first batch.
                    chat_list.scrollToPosition(list.size() - 1);
                    swipeLayout.setRefreshing(false);


                    assert message != null;
                    // In this user's tree sor "0" marks a text the friend sent; only unseen ones
                    // ("0") trigger the read receipt, and image copies, with other sor values,
                    // never do.
                    if (message.getSor().equals("0")) {
                        if (message.getSeen().equals("0")) {
                            // message.getKey() names the sender's own copy because
                            // addValueTodatabase crosses the keys, so this sets seen "1" on the
                            // friend's side of the conversation.
                            FirebaseDatabase.getInstance().getReference().child("Messages").child(friend_id)
                                    .child(firebaseUser.getUid()).child(message.getKey()).child("seen").setValue("1");
                            // Then clears this user's new-message flag for the friend, but only
                            // when a Recieved entry exists, so opening a chat never creates one.
                            FirebaseDatabase.getInstance().getReference().child("Recieved").child(firebaseUser.getUid()).child(friend_id)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.exists()){
                                                FirebaseDatabase.getInstance().getReference().child("Recieved").child(firebaseUser.getUid())
                                                        .child(friend_id).child("newM").setValue("n") ;
                                            }


                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                        }
                    }


                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // Matches on the key field stored inside the message rather than the snapshot
                    // key, replaces the first matching row in place and stops; a change to a
                    // message not in list is ignored.
                    Log.d("databaseCheck", Objects.requireNonNull(dataSnapshot.getValue(Message_data.class)).getKey());
                    String key = Objects.requireNonNull(dataSnapshot.getValue(Message_data.class)).getKey();

                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (list.get(i).getKey().equals(key)) {
                            list.remove(i);
                            list.add(i, dataSnapshot.getValue(Message_data.class));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            }), latest);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The state goes to "on" while this screen is in the foreground and back to "off" on
        // pause.
        status("on");
    }

    @Override
    protected void onPause() {
        super.onPause();
        status("off");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each listener recorded by showPreviousMessages and by every loadMoreMessages
        // call from the query it was attached to, so no further events reach list or the views.
        for (Map.Entry<ChildEventListener, Query> entry : attached.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
    }

    /**
     * Uses updateChildren, so only Users/<uid>/state changes and the other fields of the record
     * stay as they are; it does nothing when no one is signed in.
     */
    public void status(String status) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            DatabaseReference mdatabase = FirebaseDatabase.getInstance().getReference().child("Users")
                    .child(user.getUid());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("state", status);
            mdatabase.updateChildren(hashMap);
        }
    }


}
