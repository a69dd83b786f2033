/*
 * A bean mapped by field name from a conversation entry that Main_Activity.connect writes only
 * when the entry is absent.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * One conversation under Recieved/<me>/<peer>. Every field is text.
 */
public class model_for_messages {

    /**
     * Clock time such as "3:07 PM" from when the chat was accepted; it carries no day.
     */
    private String date;
    /**
     * The peer's uid, the same as the entry's key.
     */
    private String senderId;
    /**
     * Written as the text "true", not as a boolean.
     */
    private String connected;
    private String fromName;
    /**
     * Starts at "n" for a new conversation.
     */
    private String newM;
    private String fromImage;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getNewM() {
        return newM;
    }

    public void setNewM(String newM) {
        this.newM = newM;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }
}
