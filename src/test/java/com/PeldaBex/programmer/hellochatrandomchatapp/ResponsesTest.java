/*
 * Checks the replies list that Main_Activity shows in its recents RecyclerView. Each test puts
 * reply nodes under Comment/<requester>, starts the activity through replies and then acts on a
 * row. Clicking the message button must write a Recieved entry for each user and start
 * Message_Activity. A leftward swipe must delete the node and empty the adapter. A holder rebound
 * to another position must keep its drawable rather than take an image that loads afterwards.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Main_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Adapters.Recents_Fragment_Adapter;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The replies to my requests: connecting with a replier and swiping a reply away. */
public class ResponsesTest extends AppCase {

    /**
     * Puts one reply, key k1, from replier to the "Movies" request of me, with Bob's name and
     * image, then starts Main_Activity and returns its recents list, which every test reads its
     * rows from.
     */
    private static RecyclerView replies(String replier, String me) {
        put("Comment/" + me + "/k1", "userName", "Bob", "userMessage", "Me!", "time",
                String.valueOf(System.currentTimeMillis()), "userId", replier, "messageId", "r1",
                "onRequest", "Movies", "key", "k1", "imageOnRqst", "file:/bob.jpg");
        Main_Activity screen = start(Main_Activity.class, null);
        return screen.findViewById(R.id.recents_recyclerview);
    }

    @Test
    public void theMessageButtonConnectsBothUsersAndOpensTheChat() {
        String bob = user("bob", "m", "0");
        String ann = user("ann", "f", "0");
        db("Users/" + ann + "/userImage").setValue("file:/ann.jpg");
        RecyclerView list = replies(bob, ann);
        View row = row(list, 0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.user_name_response)).getText().toString());
        assertEquals("Me!", ((TextView) row.findViewById(R.id.user_response_on_request)).getText().toString());
        // The Intent returned here is dropped, so the nextStarted call after the click is the one
        // that must name Message_Activity.
        nextStarted();
        row.findViewById(R.id.po_image1).performClick();
        idle();

        // The link is written both ways: under bob, ann's entry carries the request name and ann's
        // own image; under ann, bob's entry carries the reply's name and its imageOnRqst value.
        assertEquals(ann, value("Recieved/" + bob + "/" + ann + "/senderId"));
        assertEquals("Movies", value("Recieved/" + bob + "/" + ann + "/fromName"));
        assertEquals("file:/ann.jpg", value("Recieved/" + bob + "/" + ann + "/fromImage"));
        assertEquals(bob, value("Recieved/" + ann + "/" + bob + "/senderId"));
        assertEquals("Bob", value("Recieved/" + ann + "/" + bob + "/fromName"));
        assertEquals("file:/bob.jpg", value("Recieved/" + ann + "/" + bob + "/fromImage"));
        Intent chat = nextStarted();
        assertEquals(Message_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("friend"));
    }

    @Test
    public void swipingAReplyAwayDeletesIt() {
        String ann = user("ann", "f", "0");
        RecyclerView list = replies("0000", ann);
        View row = row(list, 0);
        long now = SystemClock.uptimeMillis();
        // The touch goes through the vertical middle of row 0, so the swipe hits that row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, y, 0));
        // Moves to x = 500, 400, 300, 200, 100 and 0, a leftward drag of 540 pixels from the down
        // point.
        for (int x = 500; x >= 0; x -= 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 0, y, 0));
        later(1);
        assertFalse(read("Comment/" + ann + "/k1").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowReboundBeforeItsImageArrivesDoesNotGetThatImage() throws Exception {
        String ann = user("ann", "f", "0");
        // A resource URI for a drawable bundled with the app, so Picasso loads it from the app's
        // own resources.
        String image = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.one;
        // Key k0 sorts before the k1 reply, and the test takes position 0 as this Bea reply with
        // an image.
        put("Comment/" + ann + "/k0", "userName", "Bea", "userMessage", "Hi", "time",
                String.valueOf(System.currentTimeMillis()), "userId", "0000", "key", "k0", "userImage", image);
        RecyclerView list = replies("0001", ann);
        ImageView shown = row(list, 0).findViewById(R.id.user_image_response);
        Recents_Fragment_Adapter adapter = (Recents_Fragment_Adapter) list.getAdapter();
        Recents_Fragment_Adapter.Holder holder = (Recents_Fragment_Adapter.Holder) list.findViewHolderForAdapterPosition(0);
        // Dropping the image from Picasso's memory cache makes the bind at position 0 start a load
        // that finishes later rather than set the image at once.
        Picasso.get().invalidate(image);
        adapter.bindViewHolder(holder, 0);
        // The same holder is rebound to position 1 before that load completes.
        adapter.bindViewHolder(holder, 1);
        Drawable before = shown.getDrawable();
        // About 400 ms of sleeps in 20 ms steps give the load time to finish and deliver.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            later(1);
        }
        assertSame(before, shown.getDrawable());
    }
}
