/*
 * A callback interface whose single method receives an int current index.
 */
package com.melmetor.wanchang.listener;

public interface OnClickSwitchListener {

    void onClickSwitch(int currentIndex);
}
