/*
 * Recents_Fragment maps every child of the owner's Comment node into one of these, giving one row
 * for each reply. Fields are matched to child keys by exact name, so a key spelled differently,
 * such as user_id rather than userId, leaves the field null.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * A reply to a global request under Comment/<request owner>/<key>. Every field is text.
 */
public class recent_user_data {

    private String userName;
    private String userMessage;
    private String time;
    private String userId;
    private String userImage;
    private String messageId;
    private String onRequest;
    /**
     * Filled only when the stored reply has a child named key.
     */
    private String key;
    private String imageOnRqst;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getOnRequest() {
        return onRequest;
    }

    public void setOnRequest(String onRequest) {
        this.onRequest = onRequest;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImageOnRqst() {
        return imageOnRqst;
    }

    public void setImageOnRqst(String imageOnRqst) {
        this.imageOnRqst = imageOnRqst;
    }
}
