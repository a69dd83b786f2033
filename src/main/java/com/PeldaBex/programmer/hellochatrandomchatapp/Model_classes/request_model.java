/*
 * A bean mapped by field name from a request node. Main_Activity reads only res, to decide whether
 * to offer the request, and answers by writing "a" into it.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Model_classes;

/**
 * A chat request under chat_request/<target>/<requester>. Every field is text.
 */
public class request_model {

    private String requesterId;
    private String state;
    private String show;
    /**
     * "n" means not yet answered, and only such requests are offered. Main_Activity writes "a" on
     * accept.
     */
    private String res;

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
