/*
 * Builds a swipeable list of reply records for the signed-in user. The database listener attached
 * in onCreateView refills the list shared with the adapter, and onDestroyView detaches it, so each
 * created view has its own listener. A swipe hands the row position to the adapter's deleteItem.
 * The list then changes only when the listener sees the new data.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PeldaBex.programmer.hellochatrandomchatapp.Adapters.Recents_Fragment_Adapter;
import com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes.recent_user_data;
import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the replies to the user's own global requests, Comment/<uid>. The list is rebuilt from the
 * database on every change, so a swipe, which only deletes the node, also removes the row.
 */
public class Recents_Fragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Handed to the adapter once and refilled in place rather than replaced, so the adapter is
     * built around this same list object.
     */
    ArrayList<recent_user_data> list;
    Recents_Fragment_Adapter adapter;
    ValueEventListener repliesListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recents_, container, false);
        recyclerView = rootView.findViewById(R.id.recents_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new Recents_Fragment_Adapter(list, getContext());
        recyclerView.setAdapter(adapter);

        // A drag direction of 0 and an onMove that returns false allow no reordering; a swipe
        // either way deletes.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.deleteItem(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            repliesListener = FirebaseDatabase.getInstance().getReference().child("Comment").child(user.getUid())
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Each change delivers the full set of replies, so clearing first
                            // keeps one row per stored child without duplicates. For example,
                            // three children give three rows and a deletion then gives two.
                            list.clear();
                            for (DataSnapshot reply : dataSnapshot.getChildren()) {
                                list.add(reply.getValue(recent_user_data.class));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager can destroy and recreate this view, and onCreateView attaches a fresh listener
        // each time, so the old one is removed here to avoid counting each reply twice.
        if (repliesListener != null) {
            FirebaseDatabase.getInstance().getReference().child("Comment").child(FirebaseAuth.getInstance().getUid())
                    .removeEventListener(repliesListener);
        }
    }
}
