/*
 * Tests for the global request list on the main screen, seeded under Global/<id> with a time in
 * epoch milliseconds and a state of on or f. They check what a row shows and how old or incomplete
 * requests are switched off and later removed. They also check that the reply dialog writes a
 * comment under the owner's id, adds points, and queues a notification only when the owner has a
 * token. Replying to your own request is refused, and the list keeps listening through a pause but
 * stops once the screen is destroyed.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Main_Activity;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Browsing, expiring and replying to global requests. */
public class GlobalRequestsTest extends AppCase {

    private static String minutesAgo(int minutes) {
        // Subtracts one extra second, so a two-minute request is just past the mark and reads "2
        // minutes ago". Multiplying by 60000L keeps the arithmetic in long.
        return String.valueOf(System.currentTimeMillis() - minutes * 60000L - 1000);
    }

    /**
     * Writes a full request node whose messageId repeats the node key, as a posted request stores
     * it.
     */
    private static void request(String id, String owner, String title, String time, String state) {
        put("Global/" + id, "title", title, "description", "about " + title, "time", time,
                "user_id", owner, "messageId", id, "state", state);
    }

    private static View reply(Main_Activity screen, int position) {
        // The reply button inside the given row of the list.
        RecyclerView list = screen.findViewById(R.id.global_fragment_recycleview);
        return row(list, position).findViewById(R.id.single_row_chatbutton);
    }

    @Test
    public void rowsShowTheRequestsAndOldOnesExpire() {
        request("r1", "0000", "Fresh", minutesAgo(2), "on");
        request("r2", "0000", "Old", minutesAgo(4), "on");
        request("r3", "0000", "Closed", minutesAgo(4), "f");
        // r4 has neither title nor time and r5 has a title but no time; together they check how
        // incomplete nodes are handled.
        put("Global/r4", "description", "no title, no time");
        put("Global/r5", "title", "No time");
        user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        RecyclerView list = screen.findViewById(R.id.global_fragment_recycleview);
        View fresh = row(list, 0);
        assertEquals("Fresh", ((TextView) fresh.findViewById(R.id.global_single_row_title)).getText().toString());
        assertEquals("about Fresh", ((TextView) fresh.findViewById(R.id.single_row_description)).getText().toString());
        assertEquals("2 minutes ago", ((TextView) fresh.findViewById(R.id.timeago_singlerow)).getText().toString());

        // On load the four-minute request is switched to f, while the two-minute one stays on.
        assertEquals("f", value("Global/r2/state"));
        assertEquals("on", value("Global/r1/state"));
        // A node with neither title nor time is deleted as soon as the list loads, but one with
        // only a title is left untouched.
        assertNull(read("Global/r4").getValue(Object.class));
        assertEquals("No time", value("Global/r5/title"));
        // r3, found already off, survives 119 seconds and is gone by 121, as is r2, which was
        // switched off on load. A request that is off is therefore removed about 120 seconds after
        // the list sees it.
        later(119);
        assertEquals("f", value("Global/r3/state"));
        later(2);
        assertNull(read("Global/r3").getValue(Object.class));
        assertNull(read("Global/r2").getValue(Object.class));
        assertEquals("on", value("Global/r1/state"));
    }

    @Test
    public void aReplyPostsACommentEarnsPointsAndNotifiesTheOwner() {
        String bob = user("bob", "m", "0");
        request("r1", bob, "Movies", minutesAgo(0), "on");
        // Ann is created last, so she is the signed-in user, and she starts at 120 points.
        String ann = user("ann", "f", "120");
        Main_Activity screen = start(Main_Activity.class, null);
        reply(screen, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_userImage).performClick();
        Dialog avatars = ShadowDialog.getLatestDialog();
        GridView grid = avatars.findViewById(R.id.avatar_grid_selector);
        // Clicks the third avatar, at position 2; choosing one closes the avatar dialog.
        grid.performItemClick(null, 2, 0);
        assertFalse(avatars.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_userName)).setText("Annie");
        ((EditText) dialog.findViewById(R.id.dialog_userMessage)).setText("Me!");
        dialog.findViewById(R.id.dialog_send_response).performClick();
        idle();

        // The comment is stored under a push key below the owner's id and also stores that key in
        // its key field.
        DataSnapshot comment = read("Comment/" + bob).getChildren().iterator().next();
        assertEquals("Annie", comment.child("userName").getValue(String.class));
        assertEquals("Me!", comment.child("userMessage").getValue(String.class));
        assertEquals(ann, comment.child("userId").getValue(String.class));
        assertEquals("r1", comment.child("messageId").getValue(String.class));
        assertEquals("Movies", comment.child("onRequest").getValue(String.class));
        assertEquals(comment.getKey(), comment.child("key").getValue(String.class));
        assertTrue(comment.child("userImage").getValue(String.class).startsWith("file:"));
        // One reply adds 8 points, so 120 becomes 128.
        assertEquals("128", value("Users/" + ann + "/userPoints"));
        DataSnapshot notification = read("Notifications/" + bob).getChildren().iterator().next();
        assertEquals("Me!", notification.child("message").getValue(String.class));
        assertEquals("Annie", notification.child("from_name").getValue(String.class));
        // The notification carries the owner's stored token, which user() set to token-bob.
        assertEquals("token-bob", notification.child("token").getValue(String.class));
        assertFalse(dialog.isShowing());
        assertTrue(toasted("Sent"));
    }

    @Test
    public void anOwnerWithoutTokenGetsNoNotificationButTheReplyIsSent() {
        // Bea's profile has no token_id, so there is no token to address a notification to. Send
        // is pressed without filling the dialog.
        put("Users/0000", "name", "Bea", "userPoints", "0", "user_id", "0000");
        request("r1", "0000", "Movies", minutesAgo(0), "on");
        user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        reply(screen, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_send_response).performClick();
        idle();
        assertTrue(read("Comment/0000").exists());
        assertFalse(read("Notifications").exists());
        assertFalse(dialog.isShowing());
        assertTrue(toasted("Sent"));
    }

    @Test
    public void theListStaysLiveAfterAPauseAndStopsWithTheScreen() {
        user("ann", "f", "0");
        ActivityController<Main_Activity> screen = Robolectric.buildActivity(Main_Activity.class).setup();
        idle();
        // Pausing and resuming must leave the list listening, so a request added afterwards still
        // appears.
        screen.pause().resume();
        request("r1", "0000", "Movies", minutesAgo(0), "on");
        RecyclerView list = screen.get().findViewById(R.id.global_fragment_recycleview);
        assertEquals("Movies", ((TextView) row(list, 0).findViewById(R.id.global_single_row_title)).getText().toString());

        // After destroy, a four-minute request stays on, which shows the list no longer listens.
        screen.pause().stop().destroy();
        request("r2", "0000", "Old", minutesAgo(4), "on");
        assertEquals("on", value("Global/r2/state"));
    }

    @Test
    public void replyingToYourOwnRequestIsRefused() {
        String ann = user("ann", "f", "0");
        request("r1", ann, "Mine", minutesAgo(0), "on");
        Main_Activity screen = start(Main_Activity.class, null);
        reply(screen, 0).performClick();
        // The refusal comes on the click itself, before any dialog opens.
        assertTrue(toasted("Not allowed to comment yourself!"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
