/*
 * A bean that Firebase maps by field name from a profile node. Sign-up writes every field except
 * userImage, so a new profile maps userImage to null.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * A user's profile under Users/<uid>. Every field is text.
 */
public class Users_MODEL {

    private String name;
    private String gender;
    /**
     * "on" or "off", written by Main_Activity.status in onResume and onPause.
     */
    private String state;
    /**
     * Decimal text that starts at "0" on sign-up.
     */
    private String userPoints;
    /**
     * Rewritten at every sign-in with this device's token, so it names the last device that signed
     * in.
     */
    private String token_id;
    /**
     * Equal to the uid that keys the node.
     */
    private String user_id;
    private String userImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
