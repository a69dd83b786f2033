/*
 * Tests for the main screen as a whole: the pages it hosts, how it mirrors being in the foreground
 * into Users/<uid>/state, what its menu opens, the dialog that answers a match request and the
 * dialog that posts a global request. Two users share one process: accounts are created and signed
 * in one after another, and a screen is started for each. A screen left running from an earlier
 * user therefore reacts to writes made under a later one.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Main_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Recieved;
import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Chats_Fragment;
import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Global_chat_Request_Fragment;
import com.PeldaBex.programmer.hellochatrandomchatapp.Fragments.Recents_Fragment;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen: its pages, the online state, accepting a match and posting a request. */
public class MainScreenTest extends AppCase {

    @Test
    public void hostsThePagesKeepsTheStateAndOpensTheConversations() {
        String ann = user("ann", "f", "0");
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
        idle();
        List<Class<?>> pages = new ArrayList<>();
        // Collects the classes of the attached fragments, so the checks below do not depend on
        // page order.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) pages.add(page.getClass());
        assertTrue(pages.contains(Chats_Fragment.class));
        assertTrue(pages.contains(Global_chat_Request_Fragment.class));
        assertTrue(pages.contains(Recents_Fragment.class));
        // Starting the screen marks the user online.
        assertEquals("on", value("Users/" + ann + "/state"));

        // The messages menu item opens the conversations screen.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_messages);
        assertEquals(Message_Recieved.class.getName(), nextStarted().getComponent().getClassName());
        // Pausing alone, before stop, marks the user off.
        controller.pause();
        assertEquals("off", value("Users/" + ann + "/state"));

        controller.stop().destroy();
        // A request written after destroy must not open an offer dialog, so the screen's request
        // listener has to end with the screen.
        put("chat_request/" + ann + "/0000", "requesterId", "0000", "res", "n");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMatchAcceptedByTheOtherUserOpensTheSameChatForBoth() {
        String bob = user("bob", "m", "0");
        // Bob's screen is started while he is signed in and keeps running after Ann's account
        // becomes current.
        start(Main_Activity.class, null);
        String ann = user("ann", "f", "0");
        Main_Activity annsScreen = start(Main_Activity.class, null);
        annsScreen.findViewById(R.id.find_random).performClick();
        idle();
        // Bob is the only other online user, so Ann's random search asks him first.
        assertEquals("n", value("chat_request/" + bob + "/" + ann + "/res"));

        // Bob is made current again before his screen's offer dialog is accepted, so the accept is
        // made as him.
        signIn("bob");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting writes a Recieved entry on each side, each naming the other user, with newM
        // set to n.
        assertEquals("ann", value("Recieved/" + bob + "/" + ann + "/fromName"));
        assertEquals(ann, value("Recieved/" + bob + "/" + ann + "/senderId"));
        assertEquals("bob", value("Recieved/" + ann + "/" + bob + "/fromName"));
        assertEquals("n", value("Recieved/" + ann + "/" + bob + "/newM"));
        List<String> friends = new ArrayList<>();
        // Reads every queued intent until none is left. Both screens open the chat, one with each
        // user as friend, in either order.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            assertEquals(Message_Activity.class.getName(), intent.getComponent().getClassName());
            friends.add(intent.getStringExtra("friend"));
        }
        assertTrue(friends.contains(ann) && friends.contains(bob));
    }

    @Test
    public void aPostedRequestShowsInTheOtherUsersListAndNeedsATitle() {
        String bob = user("bob", "m", "0");
        Main_Activity bobsScreen = start(Main_Activity.class, null);
        shadowOf(bobsScreen).clickMenuItem(R.id.menu_post_request);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Posting with an empty title is refused with a toast and writes nothing under Global.
        dialog.findViewById(R.id.post_button).performClick();
        idle();
        assertTrue(toasted("Write a title"));
        assertNull(read("Global").getValue(Object.class));

        ((EditText) dialog.findViewById(R.id.post_title)).setText("Movies");
        ((EditText) dialog.findViewById(R.id.post_description)).setText("Who saw it?");
        dialog.findViewById(R.id.post_button).performClick();
        idle();
        DataSnapshot request = read("Global").getChildren().iterator().next();
        assertEquals("Movies", request.child("title").getValue(String.class));
        assertEquals("Who saw it?", request.child("description").getValue(String.class));
        assertEquals(bob, request.child("user_id").getValue(String.class));
        // messageId repeats the push key of the stored request.
        assertEquals(request.getKey(), request.child("messageId").getValue(String.class));
        assertEquals("on", request.child("state").getValue(String.class));
        // time is stored as a string of epoch milliseconds; one minute of slack allows for the
        // test's own run time.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(request.child("time").getValue(String.class))) < 60000);

        user("ann", "f", "0");
        // A later user's freshly started screen lists Bob's request, so posting reaches other
        // users' lists.
        Main_Activity annsScreen = start(Main_Activity.class, null);
        RecyclerView list = annsScreen.findViewById(R.id.global_fragment_recycleview);
        assertEquals("Movies", ((TextView) row(list, 0).findViewById(R.id.global_single_row_title)).getText().toString());
    }
}
