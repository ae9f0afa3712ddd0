package com.melmetor.androidfilemanage.bean;

/**
 * An event handed to baseActivity.onEventComming: a code and its data.
 */
public class EventCenter {
    private int eventCode;
    private Object data;

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
