/*
 * Shows a list of global chat requests and lets the signed-in user send a reply to a request made
 * by someone else. Each row shows the request's title, description, relative time and an image
 * loaded with Picasso. The row's chat button opens a reply dialog with a name, a message and an
 * avatar picked from a grid. Sending runs a chain of callbacks: it uploads the avatar to Firebase
 * Storage, fetches its download URL, pushes the reply under "Comment/<owner id>", adds points and
 * handles the interstitial ad, then reads the owner's user record to queue a notification. The
 * fields pos, notificationPending, response_dialog and firebaseAuth are shared between these
 * callbacks, so later steps depend on values set by earlier ones.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Global_Request_User_Data;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Users_MODEL;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.PeldaBex.programmer.hellochatrandomchatapp.TimeAgo.getTimeAgo;
import com.github.ybq.android.spinkit.SpinKitView;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

public class global_fragment_adapter extends RecyclerView.Adapter<global_fragment_adapter.Holder> {

    /**
     * Held by reference, not copied, so binding, counting and clicks all read the list's current
     * contents.
     */
    private ArrayList<Global_Request_User_Data> user_data;
    private Context context;
    /**
     * Holds the reply dialog from the latest chat click; the last step of the send chain dismisses
     * whatever dialog this field refers to at that moment.
     */
    Dialog response_dialog;
    /**
     * Set to true just before the reply is written and cleared once the owner's record has been
     * handled, so the read of that record acts only while a send is in progress.
     */
    private boolean notificationPending=false;
    /**
     * Drawable ids offered in the picker grid, fifteen entries; the picked index also builds the
     * resource URI that is uploaded as the reply image.
     */
    public int[] avatars = {
            R.drawable.one,
            R.drawable.two,
            R.drawable.four,
            R.drawable.five,
            R.drawable.six,
            R.drawable.seven,
            R.drawable.eight,
            R.drawable.nine,
            R.drawable.ten,
            R.drawable.eleven,
            R.drawable.twelve,
            R.drawable.thirteen,
            R.drawable.fourteen,
            R.drawable.sixteen,
            R.drawable.seventeen
    };
    /**
     * Index into avatars of the avatar picked in the open dialog. Each dialog starts it at 0, the
     * avatar the dialog shows first, so a send without a pick uploads the first avatar.
     */
    private int pos = 0;
    /**
     * Loaded in the constructor and reloaded by loadAd whenever it is not ready.
     */
    private InterstitialAd interstitialAd;
    private DatabaseReference createDatabaseNotif;
    private FirebaseAuth firebaseAuth;

    /**
     * Starts loading the interstitial at once, so it may already be ready when the first reply
     * succeeds.
     */
    public global_fragment_adapter(ArrayList<Global_Request_User_Data> user_data, Context context) {
        this.user_data = user_data;
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.chat_request_singlerow, parent, false);
        // Assigned each time a holder is created; clicks only come from created holders, so the
        // send chain always finds it set.
        createDatabaseNotif = FirebaseDatabase.getInstance().getReference().child("Notifications");

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {

        // A null entry binds nothing, so a recycled row keeps the text and image from its previous
        // binding.
        if (user_data.get(position) != null) {
            // Any exception, such as a time that is not a number, is logged and ends binding at
            // that step; fields set earlier keep their new values, so a row with time "abc" shows
            // its title and description but not the new time or image.
            try {
                String title = user_data.get(position).getTitle();
                holder.title.setText(title);
                holder.description.setText(user_data.get(position).getDescription());
                // The stored time is a string and must parse as a long before it is formatted as
                // relative time.
                holder.time.setText(getTimeAgo.getTimeAgo(Long.parseLong(user_data.get(position).getTime())));
                // The failure and placeholder callbacks do nothing, so until a load succeeds the
                // avatar view keeps whatever image it already had.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.imageAvatar.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                Picasso.get().load(user_data.get(position).getUserImage()).into(target);

            } catch (Exception e) {
                Log.d("ADAPTER_LOG", "onBindViewHolder: " + e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null entries still count, so they take a row that binding leaves unchanged.
        return user_data.size();
    }


    /**
     * Holds one row's views and handles that row's chat button clicks itself.
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView description;
        CircleImageView imageAvatar;
        Button chatButton;
        TextView time;


        public Holder(final View view) {
            super(view);
            title = view.findViewById(R.id.global_single_row_title);
            chatButton = view.findViewById(R.id.single_row_chatbutton);
            description = view.findViewById(R.id.single_row_description);
            imageAvatar = view.findViewById(R.id.user_image);
            chatButton.setOnClickListener(this);
            time = view.findViewById(R.id.timeago_singlerow);
        }

        @Override
        public void onClick(final View v) {
            // Nothing happens when no user is signed in.
            final FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser!=null){
                // Owner ids are compared ignoring case; a user's own request shows a refusal toast
                // instead of opening the dialog.
                if(!firebaseUser.getUid().equalsIgnoreCase(user_data.get(getAdapterPosition()).getUser_id())){

                    response_dialog = new Dialog(context);
                    pos = 0;
                    // The request is taken now, as the list may change before the upload ends.
                    final Global_Request_User_Data request = user_data.get(getAdapterPosition());
                    response_dialog.setContentView(R.layout.reply_dialog);
                    // The dialog only closes through the back key or the final step of a
                    // successful send.
                    response_dialog.setCanceledOnTouchOutside(false);

                    final EditText userName = response_dialog.findViewById(R.id.dialog_userName);
                    final EditText userMessage = response_dialog.findViewById(R.id.dialog_userMessage);
                    final CircleImageView avatar = response_dialog.findViewById(R.id.dialog_userImage);
                    final CircleButton send_button_reply = response_dialog.findViewById(R.id.dialog_send_response);
                    final SpinKitView progressBar = response_dialog.findViewById(R.id.spin_kit_request_reply);


                    // A pick sets the preview image and pos together, so the avatar shown in the
                    // dialog is the one that gets uploaded.
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("dialogReady", "onClick: Dialog ready");
                            final Dialog avatarDialog = new Dialog(context);
                            avatarDialog.setContentView(R.layout.avatar_selector);

                            GridView gridView = avatarDialog.findViewById(R.id.avatar_grid_selector);
                            // The grid receives the same array, so a clicked grid position is a
                            // valid index into avatars.
                            gridView.setAdapter(new grid_view_avatar_adapter(context,avatars));

                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    avatar.setImageResource(avatars[position]);
                                    pos=position;

                                    avatarDialog.dismiss();

                                }
                            });

                            avatarDialog.show();

                        }
                    });

                    send_button_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The listener is removed before anything else, so a second tap cannot
                            // start another upload; it is not set again for this dialog.
                            send_button_reply.setOnClickListener(null);
                            progressBar.setVisibility(View.VISIBLE);
                            // The URI is the package name followed by the resource id of the
                            // picked drawable, which lets putFile read the drawable as a file.
                            String uri="android.resource://com.PeldaBex.programmer.hellochatrandomchatapp/" + avatars[pos];
                            final Uri imageUri=Uri.parse(uri);
                            // A random UUID name gives each upload its own path under "Global", so
                            // sending the same avatar twice never overwrites an earlier file.
                            final StorageReference imagePath= FirebaseStorage.getInstance().getReference().child("Global").child(UUID.randomUUID().toString()+".jpg");
                            UploadTask uploadTask=imagePath.putFile(imageUri);
                            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Toast.makeText(context,"Image Uploaded Sucessfully",Toast.LENGTH_SHORT).show();

                                    // The download URL is requested only after the upload
                                    // succeeds, because the object must exist in storage first.
                                    imagePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            final String download=uri.toString();
                                            Log.d("avatarUploadUrl", "onSuccess: "+download);

                                            // Assigned here, before the write succeeds, because
                                            // addUserPoints reads firebaseAuth; if a send had not
                                            // reached this line, that call would find the field
                                            // null.
                                            firebaseAuth = FirebaseAuth.getInstance();
                                            final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Comment");
                                            notificationPending=true;
                                            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                                            if(firebaseUser!=null){
                                                // push() creates a new child under the owner's id,
                                                // and its key is also stored in the record as "key".
                                                DatabaseReference pushDatabase = databaseReference.child(request.getUser_id()).push();
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("userName", userName.getText().toString());
                                                map.put("userMessage", userMessage.getText().toString());
                                                // The time is saved as the decimal string of the
                                                // current milliseconds.
                                                map.put("time", Calendar.getInstance().getTimeInMillis() + "");
                                                map.put("userId", firebaseUser.getUid());
                                                map.put("userImage", download);
                                                map.put("messageId", request.getMessageId());
                                                map.put("onRequest", request.getTitle());
                                                map.put("key", pushDatabase.getKey());
                                                // The same download URL is stored under both
                                                // "userImage" and "imageOnRqst".
                                                map.put("imageOnRqst",download);

                                                pushDatabase.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {

                                                        // Points and the ad are handled only after the reply
                                                        // has been written.
                                                        addUserPoints();
                                                        loadAd();

                                                        // A single read of the owner's record supplies the
                                                        // token needed for the notification.
                                                        FirebaseDatabase.getInstance().getReference().child("Users").child(request.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                Users_MODEL users_model = dataSnapshot.getValue(Users_MODEL.class);
                                                                // A notification is queued only when the owner has a
                                                                // stored token; the dialog closes either way.
                                                                if (notificationPending) {
                                                                    if (users_model.getToken_id() != null) {
                                                                        HashMap<String, String> notificationData = new HashMap<>();
                                                                        notificationData.put("from_id", firebaseAuth.getUid());
                                                                        notificationData.put("message", userMessage.getText().toString());
                                                                        notificationData.put("from_name", userName.getText().toString());
                                                                        notificationData.put("icon", "default");
                                                                        notificationData.put("token", users_model.getToken_id());

                                                                        // The notification is pushed under the owner's id,
                                                                        // and nothing waits for this write to finish.
                                                                        createDatabaseNotif.child(request.getUser_id()).push().setValue(notificationData);
                                                                    }

                                                                    progressBar.setVisibility(View.INVISIBLE);
                                                                    response_dialog.dismiss();
                                                                    Toast.makeText(context, "Sent", Toast.LENGTH_SHORT).show();

                                                                    notificationPending = false;
                                                                }

                                                            }

                                                            // When the read is cancelled, the spinner stays
                                                            // visible, the dialog stays open and
                                                            // notificationPending stays true.
                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });

                                                    }
                                                });
                                            }

                                        }
                                    });

                                }
                            });
                        }
                    });

                    // requireNonNull throws if the dialog has no window; the transparent
                    // background leaves only the layout's own drawing visible.
                    Objects.requireNonNull(response_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    response_dialog.show();
                }else {
                    Toast.makeText(context,"Not allowed to comment yourself!",Toast.LENGTH_SHORT).show();
                }
            }
            }
    }

    /**
     * When the ad is not ready, nothing is shown for this send and a new load starts, so the ad
     * may show after a later send.
     */
    private void loadAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Reads the current user's points as a string, adds 8 and writes the result back as a string;
     * for example "40" is written as "48". Nothing is written when the points are null, and a
     * value that is not a number throws NumberFormatException inside the callback.
     */
    private void addUserPoints() {
        final FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            FirebaseDatabase.getInstance().getReference().child("Users")
                    .child(currentUser.getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            Log.d("somethingData", "onDataChange: "+dataSnapshot.getKey());

                            Users_MODEL users_model = dataSnapshot.getValue(Users_MODEL.class);

                            if (users_model.getUserPoints() != null) {
                                int p = Integer.parseInt(users_model.getUserPoints());
                                p = p + 8;
                                FirebaseDatabase.getInstance().getReference().child("Users")
                                        .child(currentUser.getUid())
                                        .child("userPoints")
                                        .setValue(p + "").addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(context, "+8 Points", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }
}
