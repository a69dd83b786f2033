/*
 * Hosts the three-page pager, posts global requests from the menu, and offers incoming chat
 * requests while the activity lives. The listener attached in onCreate feeds offerRequest.
 * offerRequest keeps at most one dialog up and records its requester in offeredRequester, so the
 * removal of that node can withdraw the offer. Accept runs acceptRequest, which reads Users once,
 * calls connect for both directions, answers "a" and opens Message_Activity. onResume and onPause
 * write the user's presence, and onDestroy detaches the request listener attached in onCreate.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Chats_Fragment;
import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Global_chat_Request_Fragment;
import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Recents_Fragment;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Users_MODEL;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.request_model;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Main screen: pages for random chat, global requests and the replies to the user's requests. It
 * offers incoming chat requests, chat_request/<me>/<requester>, and posts global requests.
 */
public class Main_Activity extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    ViewPager viewPager;
    /**
     * The dialog on screen and the requester key it was opened for; onChildRemoved compares a
     * removed key with offeredRequester to decide whether to dismiss.
     */
    AlertDialog requestDialog;
    String offeredRequester;
    /**
     * Kept so onDestroy can detach the same listener; it stays null when no user was signed in at
     * onCreate.
     */
    ChildEventListener requestsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_);
        firebaseAuth = FirebaseAuth.getInstance();

        // The pager serves these same instances, and titles[i] labels pages[i], so both arrays
        // must keep the same length and order.
        final Fragment[] pages = {new Chats_Fragment(), new Global_chat_Request_Fragment(), new Recents_Fragment()};
        final String[] titles = {"Chat", "Requests", "Responses"};
        viewPager = findViewById(R.id.main_pager);
        // With three pages a limit of 2 keeps every page alive from any position, so each
        // fragment's database listeners keep running while it is off-screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        listenForChatRequests();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first item opens the received-messages screen and the second opens the post dialog;
        // any other item goes to the default handling.
        if (item.getItemId() == R.id.menu_messages) {
            startActivity(new Intent(Main_Activity.this, Message_Recieved.class));
            return true;
        } else if (item.getItemId() == R.id.menu_post_request) {
            postRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers each request whose res is still "n". The offer is withdrawn when the requester
     * removes the node, as Chats_Fragment does after its 10 s wait.
     */
    private void listenForChatRequests() {
        // Without a signed-in user nothing is watched and requestsListener stays null.
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            // onChildAdded fires for each request already stored when the listener attaches, so
            // requests that were waiting before the screen opened are offered too.
            requestsListener = FirebaseDatabase.getInstance().getReference().child("chat_request").child(user.getUid())
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            request_model request = dataSnapshot.getValue(request_model.class);
                            // Only unanswered requests are offered. Because onChildChanged is
                            // empty, a request whose res changes after it was added is not offered
                            // again.
                            if (request != null && "n".equals(request.getRes())) {
                                offerRequest(dataSnapshot.getKey());
                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                            // A removal withdraws the dialog only when it is the request being
                            // offered. requestDialog is null until the first offer.
                            if (requestDialog != null && dataSnapshot.getKey().equals(offeredRequester)) {
                                requestDialog.dismiss();
                            }
                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    private void offerRequest(final String requesterId) {
        // A newer request replaces the older dialog, so only the latest requester can be accepted.
        if (requestDialog != null) {
            requestDialog.dismiss();
        }
        // Set before the dialog shows so that a removal arriving at any later moment can match it.
        offeredRequester = requesterId;
        requestDialog = new AlertDialog.Builder(this)
                .setTitle("Chat request")
                .setMessage("Someone wants to chat with you")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptRequest(requesterId);
                    }
                })
                .setNegativeButton("Ignore", null)
                .show();
    }

    /**
     * Connects both users in Recieved, as Recents_Fragment_Adapter does, answers "a" in res, which
     * opens the chat on the requester's side, and opens the chat here.
     */
    private void acceptRequest(final String requesterId) {
        final String myId = firebaseAuth.getUid();
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // One read of the whole Users node supplies both profiles for the two conversation
        // entries.
        root.child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Display text only, for example 15:07 formats as "3:07 PM"; it is not a sortable
                // timestamp.
                String date = new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime());
                // My entry, keyed by the requester, carries the requester's name and image; the
                // mirror entry in the requester's list carries mine, so each side sees the other.
                connect(root.child("Recieved").child(myId).child(requesterId), requesterId,
                        dataSnapshot.child(requesterId).getValue(Users_MODEL.class), date);
                connect(root.child("Recieved").child(requesterId).child(myId), myId,
                        dataSnapshot.child(myId).getValue(Users_MODEL.class), date);
                // connect only starts its own reads, so this answer is written without waiting for
                // the conversation entries.
                root.child("chat_request").child(myId).child(requesterId).child("res").setValue("a");
                Intent intent = new Intent(Main_Activity.this, Message_Activity.class);
                // The chat screen receives the requester's uid under the "friend" extra.
                intent.putExtra("friend", requesterId);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the conversation entry for sender when it is absent, so an existing one keeps its
     * fields.
     */
    private void connect(final DatabaseReference entry, final String senderId, final Users_MODEL sender,
                         final String date) {
        entry.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An existing conversation keeps its date, newM and profile copy when the same
                // requester is accepted again.
                if (!dataSnapshot.exists()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("date", date);
                    map.put("senderId", senderId);
                    map.put("connected", "true");
                    map.put("fromName", sender.getName());
                    // A new conversation starts with newM "n".
                    map.put("newM", "n");
                    map.put("fromImage", sender.getUserImage());
                    entry.setValue(map);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Posts Global/<messageId> with the fields that Global_chat_Request_Fragment and
     * global_fragment_adapter read. An empty title writes nothing.
     */
    private void postRequest() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.post_request_dialog);
        final EditText title = dialog.findViewById(R.id.post_title);
        final EditText description = dialog.findViewById(R.id.post_description);
        dialog.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();
                // An empty title shows a toast and leaves the dialog open. A missing user does
                // nothing and shows no message.
                if (TextUtils.isEmpty(title.getText())) {
                    Toast.makeText(Main_Activity.this, "Write a title", Toast.LENGTH_SHORT).show();
                } else if (user != null) {
                    // The poster's profile is read once so that its image can be copied into the
                    // request.
                    FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    Users_MODEL model = dataSnapshot.getValue(Users_MODEL.class);
                                    // push() creates the key on the device, so it is known before
                                    // the write and can be stored inside the record as messageId.
                                    DatabaseReference request = FirebaseDatabase.getInstance().getReference()
                                            .child("Global").push();
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("title", title.getText().toString());
                                    map.put("description", description.getText().toString());
                                    // The time is stored as epoch milliseconds in decimal text,
                                    // the unit that getTimeAgo measures against.
                                    map.put("time", Calendar.getInstance().getTimeInMillis() + "");
                                    map.put("userImage", model.getUserImage());
                                    map.put("user_id", user.getUid());
                                    map.put("messageId", request.getKey());
                                    map.put("state", "on");
                                    request.setValue(map);
                                    // The dialog closes only after the profile read returns, so a
                                    // cancelled read leaves it open.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause also runs when another activity covers this one, including the chat opened by
        // acceptRequest, so the user reads "off" while chatting there.
        status("on");
    }

    @Override
    protected void onPause() {
        super.onPause();
        status("off");
    }

    /**
     * A closed main screen offers no more requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The path is rebuilt from the current uid, which must match the uid the listener was
        // attached under in listenForChatRequests.
        if (requestsListener != null) {
            FirebaseDatabase.getInstance().getReference().child("chat_request").child(firebaseAuth.getUid())
                    .removeEventListener(requestsListener);
        }
    }

    /**
     * updateChildren changes only state and leaves the other profile fields as they are.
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
