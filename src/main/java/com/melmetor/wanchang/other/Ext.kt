/*
 * Top-level helpers shared across screens, most of them in pairs: an extension for Kotlin callers
 * and a plain function with its own @JvmName for Java callers. The click guard keeps one global
 * timestamp, so every caller in the app shares a single half-second window. The login gate and the
 * message-ownership check both read SpManager.instance, the token and the current uid. The SMS
 * button sends its request through OkGo and starts the countdown from the callback's getData.
 * Numbers are rounded through BigDecimal with HALF_UP, and dates are formatted with a new
 * SimpleDateFormat on each call.
 */
package com.melmetor.wanchang.other

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.TimeButton
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Each plain form calls its extension form; @JvmName keeps the two apart on the JVM.
// A toast needs the main looper: a call from another thread (the chat socket's) is posted there.
fun String?.ts() {
    if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(APP.instance, this, Toast.LENGTH_SHORT).show()
    else Handler(Looper.getMainLooper()).post { ts() }
}
@JvmName("tsOf") fun ts(msg: String?) = msg.ts()

/**
 * isNullOrBlank, so null, "" and "   " all count as empty.
 */
fun String?.isEmp() = isNullOrBlank()
/**
 * The field's text is read on each call, and text made only of spaces counts as empty.
 */
fun EditText.isEmp() = text.toString().isBlank()
@JvmName("isEmpOf") fun isEmp(s: String?) = s.isEmp()
@JvmName("isEmpOf") fun isEmp(et: EditText) = et.isEmp()

fun View.show() { visibility = View.VISIBLE }
/**
 * false uses GONE, so the view also gives up its space; invis below keeps the space.
 */
fun View.show(show: Boolean) { visibility = if (show) View.VISIBLE else View.GONE }
fun View.hide() { visibility = View.GONE }
@JvmName("showOf") fun show(v: View) = v.show()
@JvmName("showOf") fun show(v: View, show: Boolean) = v.show(show)
@JvmName("hideOf") fun hide(v: View) = v.hide()
fun invis(v: View) { v.visibility = View.INVISIBLE }

/**
 * Starting at -500 makes the first check come out not fast: elapsedRealtime is at least 0, so now
 * - lastClick is at least 500.
 */
private var lastClick = -500L // no click yet
/** True when the previous call was less than half a second ago. */
fun isFastClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    // Every call records its time, even one judged fast, so taps at 0, 300 and 600 ms give false,
    // true, true, because each gap of 300 ms is under 500.
    val fast = now - lastClick < 500
    lastClick = now
    return fast
}
/**
 * Java sees this as fastClick(); reading the property records the time just like calling the
 * function.
 */
@get:JvmName("fastClick") val isFastClick get() = isFastClick()

/** True when nobody is logged in; then the role choice opens. */
fun Activity.checkLogin(): Boolean {
    // A token that is not blank counts as logged in, and only then does the caller carry on
    // (false).
    if (!SpManager.instance.token.isEmp()) return false
    startActivity(Intent(this, ChooseRoleUI::class.java))
    return true
}
@JvmName("checkLoginOf") fun checkLogin(act: Activity) = act.checkLogin()

/** A tap on the button asks for an SMS code to the number in [et]; the countdown starts once it is sent. */
fun TimeButton.getCode(et: EditText) = setOnClickListener {
    // A blank field stops here with a toast, and no request goes out.
    if (et.isEmp()) return@setOnClickListener ts("请输入手机号码")
    // The number is sent exactly as typed; only blankness is checked.
    OkGo.get<String>(NetInfo.PUB_SMS_CODE).params("mobile", et.text.toString()).execute(object : DataStringCallback() {
        // The countdown starts only from getData, so until it runs the button has no timer.
        override fun getData(data: String) = startTimer()
    })
}
@JvmName("getCodeOf") fun getCode(tb: TimeButton, et: EditText) = tb.getCode(et)

/**
 * Compares the message's from with the saved uid, so it is true for messages the current user
 * sent.
 */
fun Msg.isFrom() = from == SpManager.instance.currentUid
@JvmName("isFromOf") fun isFrom(msg: Msg) = msg.isFrom()

/** The profile counts as complete once nickname, gender and address are set. */
fun UserInfo.isOk() = !nickname.isEmp() && !address.isEmp() && !sex.isEmp() && sex != "0"

/**
 * HALF_UP to one place on the decimal value: 2.25 gives "2.3" and 2.24 gives "2.2". valueOf goes
 * through the Double's shortest text, so 0.15 rounds to "0.2", and toPlainString never gives
 * exponent form.
 */
fun one(d: Double): String = BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_UP).toPlainString()
/**
 * Always two places, HALF_UP: 3 gives "3.00" and 1.005 gives "1.01".
 */
fun two(d: BigDecimal): String = d.setScale(2, RoundingMode.HALF_UP).toPlainString()
fun two(d: Double) = two(BigDecimal.valueOf(d))
@JvmName("twoOf") fun Double.two() = two(this)

/**
 * A new formatter on every call, using the device's time zone.
 */
private fun format(ms: Long, pattern: String) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(ms))
/** Server times are unix seconds. */
fun time(s: String) = format(s.toLong() * 1000, "yyyy-MM-dd HH:mm")
/**
 * s must be whole seconds written as digits; "" or "1.5" makes toLong throw NumberFormatException.
 */
fun timeYYYYMMDD(s: String) = format(s.toLong() * 1000, "yyyy-MM-dd")
/** Chat times are milliseconds. */
// named in full: a bare format(...) here would be the receiver's String.format, giving the number back
fun String.sstime() = com.melmetor.wanchang.other.format(toLong(), "yyyy-MM-dd HH:mm")
@JvmName("sstimeOf") fun sstime(s: String) = s.sstime()

/**
 * Matches ASCII and full-width punctuation, backslash, double quote, hyphen and any whitespace;
 * letters, digits and other characters pass.
 */
private val speChat = Regex("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘’；：“”。，、？\\\\\"\\s-]")
fun EditText.setEditTextInhibitInputSpeChat() {
    // Added after the existing filters, so length limits stay. Returning "" drops the whole
    // inserted chunk, so a paste that holds one comma is lost entirely, while null keeps the input
    // as it is.
    filters = filters + InputFilter { src, _, _, _, _, _ -> if (speChat.containsMatchIn(src)) "" else null }
}
