/*
 * Tests for the match buttons on the main screen, seeded with Users nodes and read back under
 * chat_request/<target>/<requester>. The female button is refused with a toast at 80 points and
 * sends one request, to the online female, at 81. The random button asks each online user in turn,
 * moving on every 10 seconds. Cancelling, or a reply of a, clears all requests and stops the
 * turns. The tests drive time with later, so the 10-second step shows up as the request moving
 * between the two online users.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Main_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Random and gender match: the points line, the 80-point lock and the request cycle. */
public class ChatsFragmentTest extends AppCase {

    /** Online users whose ids sort before and after any signed-in uid, and one offline. */
    private static void others() {
        // Dee is offline, which checks that users whose state is off are never asked; Bea is the
        // only online female.
        put("Users/0000", "name", "Bea", "gender", "f", "state", "on", "userPoints", "0", "user_id", "0000");
        put("Users/zzzz", "name", "Cid", "gender", "m", "state", "on", "userPoints", "0", "user_id", "zzzz");
        put("Users/0001", "name", "Dee", "gender", "f", "state", "off", "userPoints", "0", "user_id", "0001");
    }

    /**
     * Reads the res flag of the request that me sent to target. Null means no request is pending
     * there.
     */
    private static String requested(String target, String me) {
        return value("chat_request/" + target + "/" + me + "/res");
    }

    @Test
    public void femaleMatchIsLockedAtEightyPointsAndOpensAtEightyOne() {
        others();
        String me = user("ann", "f", "80");
        Main_Activity screen = start(Main_Activity.class, null);
        // The points line is built from userPoints, which is 80 here.
        assertEquals("Your Current Points : 80", ((TextView) screen.findViewById(R.id.fadingTextView)).getText().toString());
        screen.findViewById(R.id.find_female).performClick();
        idle();
        assertTrue(toasted("Current Points : 80"));
        // At exactly 80 points no request is written, so the whole chat_request tree stays empty.
        assertNull(read("chat_request").getValue(Object.class));

        // Changing the points in the database updates the line and unlocks the button without
        // restarting the screen, which shows the screen keeps listening to the user's points.
        db("Users/" + me + "/userPoints").setValue("81");
        idle();
        assertEquals("Your Current Points : 81", ((TextView) screen.findViewById(R.id.fadingTextView)).getText().toString());
        screen.findViewById(R.id.find_female).performClick();
        idle();
        // At 81 only Bea, the online female, is asked, and show is n, unlike the random search
        // below, which sets it to y.
        assertEquals("n", requested("0000", me));
        assertEquals("n", value("chat_request/0000/" + me + "/show"));
        assertNull(read("chat_request/0001").getValue(Object.class));
        assertNull(read("chat_request/zzzz").getValue(Object.class));
    }

    @Test
    public void randomMatchAsksEachOnlineUserInTurnUntilCancelled() {
        others();
        String me = user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        screen.findViewById(R.id.find_random).performClick();
        idle();
        assertEquals("n", requested("0000", me));
        assertEquals("y", value("chat_request/0000/" + me + "/show"));

        // After 10 seconds the request to Bea is withdrawn and Cid is asked. After another 10 the
        // turn wraps back to Bea.
        later(10);
        assertNull(requested("0000", me));
        assertEquals("n", requested("zzzz", me));
        later(10);
        assertEquals("n", requested("0000", me));
        assertNull(requested("zzzz", me));

        Dialog searching = ShadowDialog.getLatestDialog();
        // Cancel closes the searching dialog and removes every request. Waiting 30 more seconds
        // shows no timer goes on asking.
        searching.findViewById(R.id.cancel_button_dialog).performClick();
        idle();
        assertFalse(searching.isShowing());
        assertNull(read("chat_request").getValue(Object.class));
        later(30);
        assertNull(read("chat_request").getValue(Object.class));
    }

    @Test
    public void aNewSearchRightAfterACancelKeepsItsOwnRequestAndTurn() {
        others();
        String me = user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        screen.findViewById(R.id.find_random).performClick();
        idle();
        later(4);
        // The search is cancelled at 4 seconds and a new one starts at once, with no idle between.
        // At 11 seconds, 7 into the new search, it must still wait on Bea, though a leftover timer
        // from the old search would have moved on at 10. At 15 seconds it has moved to Cid.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_dialog).performClick();
        screen.findViewById(R.id.find_random).performClick();
        idle();
        later(7);
        assertEquals("n", requested("0000", me));
        assertNull(requested("zzzz", me));
        later(4);
        assertNull(requested("0000", me));
        assertEquals("n", requested("zzzz", me));
    }

    @Test
    public void anAcceptedRequestOpensTheChatWithThatUser() {
        others();
        String me = user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        // Discards any activity the main screen started by itself, so the next intent checked is
        // the one opened by the acceptance.
        nextStarted();
        screen.findViewById(R.id.find_random).performClick();
        idle();
        later(10);
        // At 10 seconds the request is with Cid, and writing a into its res simulates Cid
        // accepting.
        db("chat_request/zzzz/" + me + "/res").setValue("a");
        idle();
        assertEquals(Message_Activity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(read("chat_request").getValue(Object.class));
        later(10);
        assertNull(read("chat_request").getValue(Object.class));
    }

    @Test
    public void aSearchWithNobodyElseOnlineEndsAtOnce() {
        user("ann", "f", "0");
        Main_Activity screen = start(Main_Activity.class, null);
        screen.findViewById(R.id.find_random).performClick();
        idle();
        // With no other online user, the search ends right away with a toast and a closed dialog,
        // without waiting for a timer.
        assertTrue(toasted("Could not connect! plz try again"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
