/*
 * Lists recent replies as rows showing a name, a message, a relative time and a circular image.
 * Tapping a row's message button first reads the signed-in user's profile from "Users". It then
 * creates mirror entries for the two users under "Recieved", writing each one only if it is
 * absent, and opens Message_Activity for the other user. One interstitial ad belongs to the
 * adapter: it is loaded in the constructor and shown once the peer's entry has been written.
 * deleteItem removes a reply's node under "Comment".
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Users_MODEL;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.recent_user_data;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.PeldaBex.programmer.hellochatrandomchatapp.TimeAgo.getTimeAgo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class Recents_Fragment_Adapter extends RecyclerView.Adapter<Recents_Fragment_Adapter.Holder> {
    private ArrayList<recent_user_data> data;
    private Context context;
    /**
     * A single interstitial is shared by every row of this adapter.
     */
    private InterstitialAd interstitialAd;
    public Recents_Fragment_Adapter(ArrayList<recent_user_data> data, Context context) {
        this.data = data;
        this.context = context;
        // The first load starts here so that an ad may already be ready by the first tap.
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Recents_Fragment_Adapter.Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so there is only one view type.
        View v= LayoutInflater.from(context).inflate(R.layout.request_response_singlerow,viewGroup,false);
        return new Recents_Fragment_Adapter.Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Recents_Fragment_Adapter.Holder holder, int i) {

        holder.text.setText(data.get(i).getUserName());
        holder.desc.setText(data.get(i).getUserMessage());
        // The stored time is parsed as a long (epoch milliseconds) and turned into relative text.
        // A non-numeric value makes Long.parseLong throw NumberFormatException.
        holder.time.setText(getTimeAgo.getTimeAgo(Long.parseLong(data.get(i).getTime())));
        // The holder keeps its target, which Picasso holds only weakly, and a rebound holder
        // cancels the load it started for its previous row.
        if (holder.target!=null){
            Picasso.get().cancelRequest(holder.target);
        }
        // Only success touches the view. Failure and prepare do nothing, so a recycled row keeps
        // its previous image until the new bitmap arrives.
        holder.target=new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.image.setImageBitmap(bitmap);

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The image is scaled to 150 by 150 and center-cropped before it reaches the target.
        Picasso.get().load(data.get(i).getUserImage()).resize(150,150).centerCrop().into(holder.target);
    }
    /**
     * Only the database node at Comment/uid/key is removed, and data is left unchanged here.
     * Nothing happens when no user is signed in.
     */
    public void deleteItem(int pos){
        FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
        if (user!=null){
            FirebaseDatabase.getInstance().getReference().child("Comment").child(user.getUid()).child(data.get(pos).getKey()).removeValue();
        }
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
       CircleImageView image;
       TextView text,desc,time;
       ShineButton message_button;
       Target target;
       /**
        * These two views are public, unlike the other fields, so code outside the adapter can
        * reach them.
        */
       public LinearLayout backgroundView,foregroundView;
       public Holder(View v){
           super(v);
           backgroundView=v.findViewById(R.id.replyBackgroundView);
           foregroundView=v.findViewById(R.id.response_dialog_listner);
           image=v.findViewById(R.id.user_image_response);
           text=v.findViewById(R.id.user_name_response);
           desc=v.findViewById(R.id.user_response_on_request);
           time=v.findViewById(R.id.user_response_on_request_time);
           message_button=v.findViewById(R.id.po_image1);
           // The listener is set on the button alone, so tapping elsewhere on the row does
           // nothing.
           message_button.setOnClickListener(this);
       }

        @Override
        public void onClick(View v) {
            // Without a signed-in user the tap is ignored.
            final FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
            if (user!=null){
                // The row is taken now, as the list may change before the profile read returns.
                final recent_user_data reply=data.get(getAdapterPosition());
                FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing profile makes requireNonNull throw inside this callback, and
                        // none of the later steps run.
                        Users_MODEL model= Objects.requireNonNull(dataSnapshot.getValue(Users_MODEL.class));
                        final String myImage=model.getUserImage();
                        DatabaseReference  dat=FirebaseDatabase.getInstance().getReference().child("Recieved");
                        // The entries mirror each other. With the signed-in user A and the peer B,
                        // peerEntry is Recieved/B/A and myEntry is Recieved/A/B.
                        final DatabaseReference peerEntry=dat.child(reply.getUserId()).child(user.getUid());
                        final DatabaseReference myEntry=dat.child(user.getUid()).child(reply.getUserId());
                        // The pattern "h:mm a" gives text such as "3:07 PM", with no leading zero
                        // on the hour. It is computed once and shared by both entries.
                        SimpleDateFormat format=new SimpleDateFormat("h:mm a");
                        String date=format.format(Calendar.getInstance().getTime());
                        peerEntry.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The entry is written only when absent, so repeated taps never
                                // overwrite an existing conversation entry or its newM flag.
                                if (!dataSnapshot.exists()){
                                    HashMap<String,String> map=new HashMap<>();
                                    map.put("date", date);
                                    map.put("senderId",user.getUid());
                                    map.put("connected","true");
                                    // The peer's entry takes its name from getOnRequest and its
                                    // image from the signed-in user's profile.
                                    map.put("fromName",reply.getOnRequest());
                                    map.put("newM","n");
                                    map.put("fromImage",myImage);
                                    peerEntry.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // The ad step runs only after this write succeeds,
                                            // which happens only when the peer's entry was just
                                            // created.
                                            loadAd();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        myEntry.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The same check-then-write applies to the signed-in user's own
                                // entry, filled with the peer's id, name and request image.
                                if (!dataSnapshot.exists()){
                                    HashMap<String,String> map=new HashMap<>();
                                    map.put("date", date);
                                    map.put("senderId",reply.getUserId());
                                    map.put("connected","true");
                                    map.put("fromName",reply.getUserName());
                                    map.put("newM","n");
                                    map.put("fromImage",reply.getImageOnRqst());
                                    myEntry.setValue(map);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        // The activity opens right after both reads are started, without waiting
                        // for either write to finish. The "friend" extra carries the peer's id.
                        Intent intent=new Intent(context,Message_Activity.class);
                        intent.putExtra("friend",reply.getUserId());
                        Log.d("checkingUserName",reply.getUserName());
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }

    }
    /**
     * The ad is shown if it is loaded; otherwise a new load is requested so that a later call can
     * show it.
     */
    private void loadAd(){
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }else {
            AdRequest adRequest=new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
}
