/*
 * Feeds an array of drawable ids to a GridView as circular images, one cell per entry. Position n
 * always shows avatars[n], so a caller can map a clicked position straight back to the array it
 * passed in.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.PeldaBex.programmer.hellochatrandomchatapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class grid_view_avatar_adapter extends BaseAdapter {

    public int[] avatars;
    Context context;

    public grid_view_avatar_adapter(Context context, int[] avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getCount() {
        return avatars.length;
    }

    @Override
    public Object getItem(int position) {
        return avatars[position];
    }

    /**
     * Every item has id 0, so only the position identifies an item; the picker's click listener
     * uses the position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CircleImageView imageView;
        // A new view is sized to 250 by 250 pixels and given its padding and border once; a
        // recycled view keeps that setup and only gets a new image.
        if (convertView == null) {
            imageView = new CircleImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(250,250));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8,8,8,8);
            imageView.setBorderWidth(1);
            imageView.setBorderColor(ContextCompat.getColor(context, R.color.background_gray));
        } else {
            imageView = (CircleImageView) convertView;
        }


        imageView.setImageResource(avatars[position]);
        return imageView;
    }

}
