/*
 * Shows one chat conversation as a scrolling list with one row per Message_data. getItemViewType
 * turns each message's getSor() code into a layout resource id. RecyclerView passes that id back
 * as viewType to onCreateViewHolder, which inflates the matching layout and wraps it in one of
 * four holder classes. onBindViewHolder then fills the row according to the holder's class. Text
 * rows show the message and its time, and image rows load the message string as an image through
 * Picasso.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.Message_data;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Message_List_recyclerview_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored as given, not copied, so the count and every bind read whatever
     * the list holds at that moment.
     */
    ArrayList<Message_data> list;
    Context context;
    public Message_List_recyclerview_adapter(ArrayList<Message_data> list, Context context){
        this.list=list;
        this.context=context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is always a layout id produced by getItemViewType, so each case inflates
        // exactly the layout it is named for; any other id falls back to the received-text row.
        switch (viewType){
            case  R.layout.message_right: {
                // Passing the parent with attach set to false gives the row the parent's layout
                // params while leaving RecyclerView to attach it itself.
                View v = LayoutInflater.from(context).inflate(R.layout.message_right, parent, false);
                return new Message_Sent_Holder(v);
            }
            case  R.layout.message_left: {
               View v = LayoutInflater.from(context).inflate(R.layout.message_left, parent, false);
               return new Message_Rec_Holder(v);
           }
            case R.layout.reciver_image_view_message: {
                View v = LayoutInflater.from(context).inflate(R.layout.reciver_image_view_message, parent, false);
                return new Image_Rec_Holder(v);
            }
            case R.layout.sender_image_view_message: {
                View v = LayoutInflater.from(context).inflate(R.layout.sender_image_view_message, parent, false);
                return new Image_Send_Holder(v);
            }
            default:{
                View v = LayoutInflater.from(context).inflate(R.layout.message_left, parent, false);
                return new Message_Rec_Holder(v);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class rather than on viewType, so each holder type
        // must pair with exactly one branch.
        if (holder instanceof Message_Sent_Holder) {
            String textMessage=list.get(position).getMessage();
            ((Message_Sent_Holder) holder).text.setText(textMessage);
            ((Message_Sent_Holder) holder).timeRight.setText(list.get(position).getTime());
            // A seen value of "1", in any case, shows the seen check and hides the sent check, and
            // any other value does the reverse. Both views are set on every bind because holders
            // are recycled, and a reused row would otherwise keep the previous message's marker.
            if (list.get(position).getSeen().equalsIgnoreCase("1")){
                ((Message_Sent_Holder) holder).sentView.setVisibility(View.INVISIBLE);
                ((Message_Sent_Holder) holder).seenView.setVisibility(View.VISIBLE);
            }else {
                ((Message_Sent_Holder) holder).sentView.setVisibility(View.VISIBLE);
                ((Message_Sent_Holder) holder).seenView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof Message_Rec_Holder) {
            String msg=list.get(position).getMessage();
            ((Message_Rec_Holder) holder).text.setText(msg);
            ((Message_Rec_Holder) holder).timeLeft.setText(list.get(position).getTime());

        } else if (holder instanceof Image_Rec_Holder){
            // For image rows the message text is the image location. Picasso scales it to 250 by
            // 250 and center-crops to fill that square, showing default_userimage until the load
            // finishes.
            String  imageStr=list.get(position).getMessage();
            Log.d("senderUser",imageStr);
            Picasso.get().load(imageStr).resize(250,250).centerCrop().placeholder(R.drawable.default_userimage).into(((Image_Rec_Holder) holder).img);
        }
        else if (holder instanceof Image_Send_Holder){
            String  imageStr=list.get(position).getMessage();
            Log.d("recieverUser",imageStr);
            Picasso.get().load(imageStr).resize(250,250).centerCrop().placeholder(R.drawable.default_userimage).into(((Image_Send_Holder) holder).img);
        }
    }

    @Override
    public int getItemCount() {
        // Each message yields exactly one row.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes map to rows as follows: "1" is sent text, "0" is received text, "5" is a sent
        // image, "4" is a received image, and anything else is shown as sent text. For example,
        // "4" returns reciver_image_view_message, which onCreateViewHolder turns into an
        // Image_Rec_Holder.
        if(list.get(position).getSor().equalsIgnoreCase("1")){
            return R.layout.message_right;
        }else if(list.get(position).getSor().equalsIgnoreCase("0")){
            return R.layout.message_left;
        }else if (list.get(position).getSor().equalsIgnoreCase("5")){
            return R.layout.sender_image_view_message;
        }else if (list.get(position).getSor().equalsIgnoreCase("4")){
            return R.layout.reciver_image_view_message;
        }
        else{
            return R.layout.message_right;
        }
    }
    /**
     * Views are looked up once when the holder is created, so binding does no findViewById work.
     */
    public class Message_Sent_Holder extends RecyclerView.ViewHolder {
        TextView text,timeRight;
        ImageView seenView,sentView;
        public Message_Sent_Holder(View v) {
            super(v);
            text=v.findViewById(R.id.message_right);
            timeRight=v.findViewById(R.id.time_message_right);
            seenView=v.findViewById(R.id.check_message_seen);
            sentView=v.findViewById(R.id.check_message_sent);
        }


    }

    public class Message_Rec_Holder extends RecyclerView.ViewHolder {
        TextView text,timeLeft;
        public Message_Rec_Holder(View v) {
            super(v);
            text=v.findViewById(R.id.message_left);
            timeLeft=v.findViewById(R.id.time_message_left);

        }

    }
    public class Image_Rec_Holder extends RecyclerView.ViewHolder {
        ImageView img;
        public Image_Rec_Holder(View v){
            super(v);
            img=v.findViewById(R.id.reciever_image_view);
        }
    }
    public class Image_Send_Holder extends RecyclerView.ViewHolder {
        ImageView img;
        public Image_Send_Holder(View v){
            super(v);
            img=v.findViewById(R.id.sender_image_view);
        }
    }

}
