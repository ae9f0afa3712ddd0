/*
 * Hides the soft keyboard when the user touches outside the focused EditText. A call to init
 * builds an instance whose constructor attaches touch listeners. One goes on the root content view
 * or the given group, and others go on each ScrollView, AbsListView and RecyclerView found by
 * walking the view tree. Each listener reacts to ACTION_DOWN, finds the focused view, and checks
 * whether the touch lies within its screen bounds. If the touch is outside, it notifies the shared
 * listener and asks InputMethodManager to hide the keyboard. The instance is not kept; its
 * listeners hold the activity.
 */
package com.melmetor.wanchang.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.os.IBinder
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ScrollView

/**
 * 隐藏软键盘工具类
 */
class HideUtil
/**
 * All work happens in init. A null group means the activity's content view is used.
 */
private constructor(activity: Activity, group: ViewGroup?) {

    interface OnHideSoftListener {
        fun onHide()
    }

    init {
        var content = group
        if (null == group) {
            content = activity.findViewById(android.R.id.content)
        }
        // Scrolling views consume touches themselves, so the root listener would not see touches
        // on them. That is why they get their own listeners.
        getScrollView(content, activity)
        //获取获取界面的根视图。
        content?.setOnTouchListener(object : View.OnTouchListener {
                    @SuppressLint("CheckResult")
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        dispatchTouchEvent(activity, event)
                        // Returning false leaves the event to the view's normal handling, so
                        // scrolling and clicks still work.
                        return false
                    }
                })
    }

    /**
     * 遍历视图树，的到可滑动视图。如ListView,ScrollView,GridView等
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun getScrollView(viewGroup: ViewGroup?, activity: Activity) {
        // The walk stops at scrolling containers and does not descend into them. Other ViewGroups
        // are searched recursively. Views added after the walk get no listener of their own.
        if (viewGroup == null) {
            return
        }
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt is ScrollView) {
                childAt.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        dispatchTouchEvent(activity, event)
                        return false
                    }
                })
            } else if (childAt is AbsListView) {
                childAt.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        dispatchTouchEvent(activity, event)
                        return false
                    }
                })
            } else if (childAt is RecyclerView) {
                childAt.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        dispatchTouchEvent(activity, event)
                        return false
                    }
                })

            } else if (childAt is ViewGroup) {
                getScrollView(childAt, activity)
            }
        }
    }

    private fun dispatchTouchEvent(activity: Activity, ev: MotionEvent) {
        // Only the first event of a gesture is checked, so a drag does not trigger repeated hide
        // requests.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            val v = activity.currentFocus
            if (v != null) {
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(activity, v.windowToken)
                }
            }
        }
    }

    /**
     * 判定是否需要隐藏
     */
    private fun isShouldHideInput(v: View, event: MotionEvent): Boolean {
        // A touch inside the focused EditText keeps the keyboard open. The field's place and the
        // touch are both taken on the screen, as the field may sit deep in other layouts.
        if (v is EditText) {
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            // Example: a field at screen (100, 400) with width 300 and height 80 gives the rect
            // (100, 400, 400, 480). A touch at raw y 500 lies outside that rect, so the keyboard
            // is hidden.
            val rect = Rect(loc[0], loc[1], loc[0] + v.width, loc[1] + v.height)
            return !(rect.contains(event.rawX.toInt(), event.rawY.toInt()))
        }
        // 如果焦点不是EditText则忽略
        return true
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput(activity: Activity,token: IBinder?) {
        // Without a window token there is nothing to hide, and the listener is not called.
        token?:return
        // The listener fires on every outside touch, even when the keyboard is already closed.
        onHideSoftListener?.onHide()
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With HIDE_NOT_ALWAYS, a keyboard that the user opened explicitly stays open.
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    companion object {
        /**
         * Static and shared by every activity using this class. The last assignment wins, and it
         * stays referenced until it is cleared.
         */
        var onHideSoftListener: OnHideSoftListener? = null

         /**
          * Call after setContentView so that the view tree to walk already exists.
          */
         fun init(activity: Activity) {
            HideUtil(activity, null)
        }

         fun init(activity: Activity, viewGroup: ViewGroup) {
            HideUtil(activity, viewGroup)
        }
    }
}
