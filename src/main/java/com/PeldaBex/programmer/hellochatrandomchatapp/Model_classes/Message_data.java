/*
 * A bean that Firebase maps by field name from a message node through the implicit no-argument
 * constructor; any field whose key is missing from the node stays null.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * One copy of a chat message under Messages/<me>/<friend>/<key>. Every field is text.
 */
public class Message_data {

    private String message;
    private String sor;
    private String time;
    private String seen;
    private String type;
    /**
     * Filled only when the stored node has a child named key, because this field is mapped like
     * every other field.
     */
    private String key;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSor() {
        return sor;
    }

    public void setSor(String sor) {
        this.sor = sor;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
