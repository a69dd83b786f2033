/*
 * Shared base for the Robolectric tests. Every helper reaches the database through db, which walks
 * a slash-separated path one child at a time, and most helpers then idle the main looper so
 * listeners and writes have run before the test checks anything. read turns the listener-based
 * single read into a direct return, and value, put, user and signIn build on it to seed and
 * inspect data. start launches an activity with an optional friend extra, row lays a list out so
 * its holders exist, and later moves the looper clock forward so delayed work fires.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** What every test needs: Android's providers, the database's paths, users, the clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void createProviders() {
        // Runs before each test so the Picasso provider exists, as the manifest would create it,
        // before any screen that loads images starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static DatabaseReference db(String path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // For example "Users/abc/name" becomes child("Users").child("abc").child("name").
        for (String key : path.split("/")) reference = reference.child(key);
        return reference;
    }

    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back its result, since it can only
        // capture effectively final locals. The slot stays null if no data event arrives,
        // including when the read is cancelled.
        final DataSnapshot[] read = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The callback only runs while the main looper runs, so idling here ensures it has filled
        // the slot before it is returned.
        idle();
        return read[0];
    }

    static String value(String path) {
        return read(path).getValue(String.class);
    }

    /** Writes a node of text values given as key, value, key, value... */
    static void put(String path, String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        // Reads the arguments two at a time. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        // setValue replaces the whole node, so any field not passed here is removed.
        db(path).setValue(map);
        idle();
    }

    /** Creates an account with a profile as sign-up leaves it, signed in; returns its uid. */
    static String user(String name, String gender, String points) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.test", "secret");
        // There is no idle between creating the account and asking for the uid, so the new account
        // must already be current when the create call returns.
        String uid = FirebaseAuth.getInstance().getUid();
        put("Users/" + uid, "name", name, "gender", gender, "state", "on", "userPoints", points,
                "user_id", uid, "token_id", "token-" + name);
        return uid;
    }

    static void signIn(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.test", "secret");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs everything posted on the main looper within the next given number of seconds; the tests
     * trigger timed retries and expiries this way.
     */
    static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, String friend) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (friend != null) intent.putExtra("friend", friend);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The row view at position of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        // The list is laid out at a fixed 1080 by 4000 pixels so enough rows exist. Without
        // measure and layout there is no view holder, the lookup returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
