/*
 * A bean that Firebase fills by matching its field names to the child keys of a request node,
 * using the implicit no-argument constructor; a key that is not stored leaves its field null.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * A global chat request under Global/<messageId>. Every field is text.
 */
public class Global_Request_User_Data {

    private String title;
    private String description;
    /**
     * Epoch milliseconds in decimal text, as Main_Activity.postRequest writes it.
     */
    private String time;
    private String userImage;
    /**
     * The poster's uid.
     */
    private String user_id;
    /**
     * The node's own push key, stored again inside the record.
     */
    private String messageId;
    /**
     * Set to "on" when the request is posted.
     */
    private String state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
