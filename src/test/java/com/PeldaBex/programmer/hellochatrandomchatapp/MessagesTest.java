/*
 * Tests for the conversations list and the chat screen. Each message is stored twice, under
 * Messages/<me>/<friend> and Messages/<friend>/<me>, and each copy holds the other copy's key. Its
 * sor code gives side and kind: 1 and 0 for sent and received text, 5 and 4 for sent and received
 * images. Recieved/<owner>/<friend> holds each conversation, with newM y marking an unread one.
 * The tests switch the signed-in user between Ann and Bob to play both sides, then read seen
 * flags, unread marks and paged rows back from the database and the lists.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Message_Recieved;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

/** Conversations and the chat: text, images, seen ticks and older pages. */
public class MessagesTest extends AppCase {

    /**
     * Shared by the tests and assigned by each one, through connected or directly, before use.
     */
    private static String bob, ann;

    /** Bob and Ann, connected as accepting a match leaves them, Ann signed in. */
    private static void connected() {
        bob = user("bob", "m", "0");
        ann = user("ann", "f", "0");
        // Each side's entry names the other user as sender. Ann is created last, so she is the
        // signed-in user.
        put("Recieved/" + ann + "/" + bob, "senderId", bob, "fromName", "bob", "newM", "n", "connected", "true");
        put("Recieved/" + bob + "/" + ann, "senderId", ann, "fromName", "ann", "newM", "n", "connected", "true");
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void theNewMessageDotShowsForNewOnesAndATapClearsItAndOpensTheChat() {
        connected();
        // A third conversation, from Bea, with newM y, so it counts as unread.
        put("Recieved/" + ann + "/0000", "senderId", "0000", "fromName", "bea", "newM", "y");
        Message_Recieved screen = start(Message_Recieved.class, null);
        RecyclerView list = screen.findViewById(R.id.message_recieved_recyclerview);
        // Bea's unread conversation is row 0 and Bob's read one is row 1.
        View bea = row(list, 0);
        assertEquals("bea", text(bea, R.id.userName_sender).getText().toString());
        assertEquals(View.VISIBLE, bea.findViewById(R.id.newMessage_recievedIndicator).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.newMessage_recievedIndicator).getVisibility());

        // Tapping the row clears newM for that conversation and opens the chat with friend 0000.
        // The dot hides without restarting the screen.
        bea.findViewById(R.id.listner_layout).performClick();
        idle();
        assertEquals("n", value("Recieved/" + ann + "/0000/newM"));
        assertEquals("0000", nextStarted().getStringExtra("friend"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.newMessage_recievedIndicator).getVisibility());
    }

    @Test
    public void aSentTextIsStoredTwiceNotifiesAndIsSeenWhenTheFriendOpensTheChat() {
        connected();
        Message_Activity chat = start(Message_Activity.class, bob);
        EditText message = chat.findViewById(R.id.message);
        // Send with an empty field writes nothing.
        chat.findViewById(R.id.message_send_button).performClick();
        idle();
        assertFalse(read("Messages").exists());

        message.setText("hello");
        // Focus is put on the message field before sending, as typing into it would leave it.
        shadowOf(chat).setCurrentFocus(message);
        chat.findViewById(R.id.message_send_button).performClick();
        idle();
        DataSnapshot mine = read("Messages/" + ann + "/" + bob).getChildren().iterator().next();
        DataSnapshot theirs = read("Messages/" + bob + "/" + ann).getChildren().iterator().next();
        // Ann's copy is 1, sent by her, and Bob's copy is 0, received.
        assertEquals("1", mine.child("sor").getValue(String.class));
        assertEquals("0", theirs.child("sor").getValue(String.class));
        assertEquals("hello", theirs.child("message").getValue(String.class));
        // Each copy holds the other copy's push key.
        assertEquals(theirs.getKey(), mine.child("key").getValue(String.class));
        assertEquals(mine.getKey(), theirs.child("key").getValue(String.class));
        // Sending marks the conversation unread on Bob's side and queues a notification to Bob's
        // token with Ann's name.
        assertEquals("y", value("Recieved/" + bob + "/" + ann + "/newM"));
        DataSnapshot notification = read("Notifications/" + bob).getChildren().iterator().next();
        assertEquals("token-bob", notification.child("token").getValue(String.class));
        assertEquals("ann", notification.child("from_name").getValue(String.class));
        RecyclerView list = chat.findViewById(R.id.chat_list);
        assertEquals("hello", text(row(list, 0), R.id.message_right).getText().toString());
        // Until Bob has read the message, the row shows the sent tick.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_message_sent).getVisibility());

        signIn("bob");
        Message_Activity bobsChat = start(Message_Activity.class, ann);
        assertEquals("hello", text(row((RecyclerView) bobsChat.findViewById(R.id.chat_list), 0), R.id.message_left).getText().toString());
        // Bob opening the chat sets seen to 1 on Ann's copy and clears his own unread mark.
        assertEquals("1", value("Messages/" + ann + "/" + bob + "/" + mine.getKey() + "/seen"));
        assertEquals("n", value("Recieved/" + bob + "/" + ann + "/newM"));
        // Back as Ann, after idling, her still-open chat shows the seen tick in place of the sent
        // tick.
        signIn("ann");
        idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_message_seen).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.check_message_sent).getVisibility());
    }

    @Test
    public void aPickedImageIsUploadedAndSentOnlyWhenThePickSucceeds() throws Exception {
        connected();
        Message_Activity chat = start(Message_Activity.class, bob);
        Uri picked = Uri.parse("content://media/external/images/7");
        // Three bytes are registered at the picked URI so the upload has content to read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        chat.findViewById(R.id.add_images).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A cancelled pick must send nothing, even when it carries data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(picked));
        idle();
        assertFalse(read("Messages").exists());

        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        DataSnapshot mine = read("Messages/" + ann + "/" + bob).getChildren().iterator().next();
        DataSnapshot theirs = read("Messages/" + bob + "/" + ann).getChildren().iterator().next();
        assertEquals("5", mine.child("sor").getValue(String.class));
        assertEquals("4", theirs.child("sor").getValue(String.class));
        assertEquals("image", theirs.child("type").getValue(String.class));
        // Both copies hold the same uploaded URL, and reading it back yields the three picked
        // bytes.
        String url = mine.child("message").getValue(String.class);
        assertEquals(url, theirs.child("message").getValue(String.class));
        assertEquals(3, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(url)).available());
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Ann's own image is drawn in the sender image view.
        assertTrue(row(list, 0).findViewById(R.id.sender_image_view) != null);
    }

    @Test
    public void theChatShowsTheLastFifteenByTheirKindAndAPullLoadsTheOlderPageAbove() throws Exception {
        connected();
        // Twenty messages under keys kb to ku, in order. m7 is a received image (4), m8 a sent
        // image (5), m9 has the unknown code x, even ones are sent text (1) and other odd ones
        // received text (0).
        for (int i = 1; i <= 20; i++) {
            String sor = i == 7 ? "4" : i == 8 ? "5" : i == 9 ? "x" : i % 2 == 0 ? "1" : "0";
            put("Messages/" + ann + "/" + bob + "/k" + (char) ('a' + i), "message", "m" + i, "sor", sor,
                    "time", "1:00 PM", "seen", "1", "type", "text", "key", "x" + i);
        }
        Message_Activity chat = start(Message_Activity.class, bob);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Only the last 15 of the 20 load at first, so the list runs from m6 to m20.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("m6", text(row(list, 0), R.id.message_right).getText().toString());
        // m7 uses the receiver image view and m8 the sender one; m9, with the unknown code x, is
        // drawn as right-hand text.
        assertTrue(row(list, 1).findViewById(R.id.reciever_image_view) != null);
        assertTrue(row(list, 2).findViewById(R.id.sender_image_view) != null);
        assertEquals("m9", text(row(list, 3), R.id.message_right).getText().toString());

        // The refresh listener is read by reflection from the swipe layout's private mListener
        // field, so a pull can run without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipeLayout))).onRefresh();
        idle();
        // The pull adds the five older messages, m1 to m5, above the rest: 15 plus 5 gives 20, and
        // m6 moves from row 0 to row 5.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("m1", text(row(list, 0), R.id.message_left).getText().toString());
        assertEquals("m6", text(row(list, 5), R.id.message_right).getText().toString());
        assertEquals("m10", text(row(list, 9), R.id.message_right).getText().toString());
    }

    @Test
    public void aTextToAFriendNotYetInTheConversationsIsStillSent() {
        // No Recieved entries exist between the two users.
        bob = user("bob", "m", "0");
        ann = user("ann", "f", "0");
        Message_Activity chat = start(Message_Activity.class, bob);
        EditText message = chat.findViewById(R.id.message);
        message.setText("hi");
        shadowOf(chat).setCurrentFocus(message);
        chat.findViewById(R.id.message_send_button).performClick();
        idle();
        // The text still reaches Bob's copy.
        assertEquals("hi", read("Messages/" + bob + "/" + ann).getChildren().iterator().next().child("message").getValue(String.class));
    }

    @Test
    public void aTextArrivingAfterTheChatAndConversationsAreClosedStaysUnseen() {
        connected();
        ActivityController<Message_Recieved> conversations = Robolectric.buildActivity(Message_Recieved.class).setup();
        ActivityController<Message_Activity> chat = Robolectric.buildActivity(Message_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Message_Activity.class).putExtra("friend", bob)).setup();
        idle();
        // Both screens are destroyed before the new message and conversation arrive.
        chat.pause().stop().destroy();
        conversations.pause().stop().destroy();
        int toasts = ShadowToast.shownToastCount();
        // Bob's copy (sor 1) and Ann's copy (sor 0) point to each other by key, as a send would
        // write them, while Ann is signed in.
        put("Messages/" + bob + "/" + ann + "/k1", "message", "later", "sor", "1", "seen", "0", "type", "text", "key", "k2");
        put("Messages/" + ann + "/" + bob + "/k2", "message", "later", "sor", "0", "seen", "0", "type", "text", "key", "k1");
        put("Recieved/" + ann + "/0000", "senderId", "0000", "fromName", "bea", "newM", "y");
        // With nothing listening, Bob's copy stays unseen, and no toast appears for the new
        // message or for Bea's unread conversation.
        assertEquals("0", value("Messages/" + bob + "/" + ann + "/k1/seen"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
