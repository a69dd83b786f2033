/*
 * Shows the signed-in user's conversation list from Recieved/<uid>, one row per child, with the
 * sender's name, picture and a marker when newM is "y". showMessagesRecents keeps a child listener
 * on that node that appends new entries and replaces rows whose sender changes, and the inner
 * adapter renders the shared list. Tapping a row writes newM "n" and opens Message_Activity with
 * the sender's id as "friend". The screen also writes the user's on/off state on resume and pause
 * and removes its listener in onDestroy.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.model_for_messages;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class Message_Recieved extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    /**
     * Shared with the adapter, which holds the same object, so the listener edits it and then only
     * notifies.
     */
    ArrayList<model_for_messages> list;
    Message_Recieved_Adapter adapter;
    RecyclerView recyclerView;
    FirebaseDatabase database;
    DatabaseReference reference;
    /**
     * The Recieved/<uid> listener of showMessagesRecents, removed in onDestroy.
     */
    ChildEventListener recentsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message__recieved);

        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // Recieved holds one summary per conversation for each user; Message_Activity sets and
        // clears newM in these entries.
        reference = database.getReference().child("Recieved");
        recyclerView = findViewById(R.id.message_recieved_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) ;
        // With a reversed layout index 0 is drawn at the bottom, so entries added later appear
        // above earlier ones.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        list = new ArrayList<>();
        if(getApplicationContext()!=null){
            // The listener is attached before the adapter exists; its callbacks arrive
            // asynchronously after onCreate returns, by which point adapter is set.
            showMessagesRecents();
        }
        adapter = new Message_Recieved_Adapter(getBaseContext(),list);
        recyclerView.setAdapter(adapter);

    }


    private void showMessagesRecents() {
        FirebaseUser user =firebaseAuth.getCurrentUser();
        if(user!=null){
            recentsListener = reference.child(user.getUid()).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Each child of Recieved/<uid> is one conversation summary, and each arrival
                    // also shows a toast with its sender's name.
                    model_for_messages model = dataSnapshot.getValue(model_for_messages.class);
                    Log.d("iknowitwillwork", Objects.requireNonNull(model).getFromName());
                    list.add(model);
                    Toast.makeText(Message_Recieved.this, model.getFromName(), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    model_for_messages model = dataSnapshot.getValue(model_for_messages.class);
                    // Rows are matched by senderId, not by snapshot key, and the loop does not
                    // stop at the first hit, so every row with that sender is replaced.
                    String key = Objects.requireNonNull(model).getSenderId();
                    for(int i=0;i<adapter.getItemCount();i++){
                        if(list.get(i).getSenderId().equals(key)){
                            list.remove(i);
                            list.add(i,Objects.requireNonNull(model));
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toast.makeText(Message_Recieved.this, "Could not load messages", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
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
        if (recentsListener != null) {
            // Rebuilds the Recieved/<uid> path from the current uid to remove the listener from
            // it.
            reference.child(firebaseAuth.getUid()).removeEventListener(recentsListener);
        }
    }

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

    /**
     * Non-static inner class: its Holder reaches Message_Recieved.this for firebaseAuth and to
     * start the chat, so it can only be created from this activity.
     */
    public class Message_Recieved_Adapter extends RecyclerView.Adapter<Message_Recieved_Adapter.Holder> {

        Context context;
        ArrayList<model_for_messages> data;

        public Message_Recieved_Adapter(Context context, ArrayList<model_for_messages> data) {
            this.data = data;
            this.context=context;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_single_row,parent,false);
            return new Message_Recieved_Adapter.Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.userName.setText(data.get(position).getFromName());
            // Picasso loads the sender image resized to 150x150 with center crop and shows
            // default_userimage until it arrives.
            Picasso.get().load(data.get(position).getFromImage()).resize(150, 150).
                    centerCrop().placeholder(R.drawable.default_userimage).into(holder.userImage);

            // Only the exact value "y" shows the marker; any other value hides it with INVISIBLE,
            // which keeps its space in the row.
            if(data.get(position).getNewM().equals("y")){
                holder.indicator.setVisibility(View.VISIBLE);
            }
            else{
                holder.indicator.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView userName;
            TextView indicator;
            CircleImageView userImage;
            RelativeLayout layout;


            public Holder(View itemView) {
                super(itemView);
                indicator = itemView.findViewById(R.id.newMessage_recievedIndicator);
                userName = itemView.findViewById(R.id.userName_sender);
                layout = itemView.findViewById(R.id.listner_layout);
                userImage = itemView.findViewById(R.id.userImage_sender);
                // Clicks are taken on listner_layout rather than on the whole item view.
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
               // getAdapterPosition gives the row's position at click time. The newM reset is
               // skipped when no one is signed in, but the chat still opens.
               FirebaseUser user = Message_Recieved.this.firebaseAuth.getCurrentUser();
               if(user !=null){
                   FirebaseDatabase.getInstance().getReference().child("Recieved").child(user.getUid())
                   .child(data.get(getAdapterPosition()).getSenderId()).child("newM").setValue("n");

               }
                Intent intent = new Intent(Message_Recieved.this, Message_Activity.class);
                // Message_Activity requires this extra; the sender id becomes its friend_id.
                intent.putExtra("friend", data.get(getAdapterPosition()).getSenderId());
                startActivity(intent);
            }
        }
    }
}
