/*
 * One shared instance; the offset is volatile, so a write from a network thread is seen by readers
 * on other threads.
 */
package com.melmetor.wanchang.util;

/** Server time in milliseconds: the local clock plus the offset from the last reply's Date header. */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();
    private volatile long offset;

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    public long getServiceTime() {
        return System.currentTimeMillis() + offset;
    }

    public void setServiceTime(long serverTime) {
        // The offset is 0 until the first reply; a server 2000 ms ahead gives 2000, which is added
        // to every later local reading.
        offset = serverTime - System.currentTimeMillis();
    }
}
