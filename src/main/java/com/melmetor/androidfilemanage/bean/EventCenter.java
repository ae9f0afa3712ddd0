package com.melmetor.androidfilemanage.bean;

/**
 * An event handed to baseActivity.onEventComming.
 */
public class EventCenter {
}
