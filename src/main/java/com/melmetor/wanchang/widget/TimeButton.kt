/*
 * Button that locks itself for a minute after startTimer, shows the seconds left once a second,
 * and re-enables when the countdown ends.
 */
package com.melmetor.wanchang.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.Button

/**
 * SMS-code button: startTimer() disables it for 60 s with a countdown, then it can be tapped again.
 */
class TimeButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var timer: CountDownTimer? = null

    fun startTimer() {
        // Cancelling first makes a repeated start restart the 60 s instead of running two
        // countdowns over one text.
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(left: Long) {
                // Adding 999 rounds up, so 59 400 ms left shows 60 and 400 ms shows 1, never 0.
                text = "${(left + 999) / 1000}秒后重新获取"
            }

            override fun onFinish() {
                isEnabled = true
                text = "重新获取"
            }
        }.start()
    }

    /**
     * Cancelling skips onFinish, so a button stopped mid-countdown stays disabled.
     */
    fun onDestroy() {
        timer?.cancel()
        timer = null
    }
}
