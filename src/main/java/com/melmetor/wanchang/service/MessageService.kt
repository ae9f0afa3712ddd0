/*
 * Keeps one OkHttp WebSocket to the message server alive from a sticky Android service,
 * authenticates it with the stored token, and passes each incoming frame to the app's screens as
 * broadcasts. startTime and stopTime drive the connection: startTime builds the client and socket
 * through startRequest and schedules a 30-second heartbeat, while stopTime tears down the socket,
 * the heartbeat and the client together. Connectivity changes, a 30-second watchdog, socket close
 * or failure, a missed pong and an "alive" broadcast all reconnect by calling stopTime and then
 * startTime. Other components send outgoing messages and a shutdown request through broadcast
 * actions that onStartCommand registers. State shared with the rest of the app (hasPong,
 * socketTID, isSocketRunning) lives on APP.instance.
 */
package com.melmetor.wanchang.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Process
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils

import com.google.gson.Gson
import com.lzy.okgo.https.HttpsUtils
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.business.common.MainUI
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.MsgLogin
import com.melmetor.wanchang.model.NetMsg
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.AUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.MsgUtil
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.SpManager

import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONObject

class MessageService : Service() {

    /**
     * Read once when the service is constructed; startRequest checks the same NetInfo constant for
     * a "wss" prefix when it decides on the TLS setup.
     */
    private val websocketHost = NetInfo.WEBSOCKET_URL
    private var connectionReceiver: BroadcastReceiver? = null
    private var sendMessageReciver: SendMessageReciver? = null
    private var closeSocketReceiver: CloseSocketReceiver? = null
    private var aliveReceiver: AliveReceiver? = null
    private var timer: Timer? = null
    private var sClient: OkHttpClient? = null
    private var sWebSocket: WebSocket? = null
    private var timertask: TimerTask? = null
    /**
     * Set true only by CloseSocketReceiver and reset to false by every onStartCommand. While it is
     * true, startTime, startRequest, the connectivity receiver, onClosed and onFailure all skip
     * reconnecting.
     */
    private var isExitApp = false
    /**
     * Incremented by onFailure for each failure it handles on the owning thread, and shown in its
     * restart logs.
     */
    internal var flag = 0
    private val rd = Random()
    private var globalTimer: Timer? = null
    private var globalTask: TimerTask? = null
    private val gson = Gson()
    /**
     * Cleared by the first connectivity broadcast.
     */
    private var firstConnectivityChange = true
    /**
     * Created during service construction, so it is bound to the main looper. onFailure posts its
     * delayed restart here, which runs it outside OkHttp's callback thread.
     */
    val handler = Handler()
    val version: Int
        get() {
            // Looks up versionCode from the package manager on every read and returns 0 if the
            // lookup throws.
            try {
                val manager = this.packageManager
                val info = manager.getPackageInfo(this.packageName, 0)
                return info.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }

    @Synchronized
    fun startRequest() {
        // Synchronized on the service, like startTime and stopTime, so restarts from timers,
        // receivers and socket threads cannot build two clients or two sockets at once.
        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "uuid : " + SpManager.getInstance().currentUid)
        // An empty current uid means no user is logged in. stopTime also clears any half-built
        // connection, so a later startTime starts from scratch. startTime separately requires a
        // token, so both values must be set before a connection is made.
        if (TextUtils.isEmpty(SpManager.getInstance().currentUid)) {
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "webSocketConnect is unsuccess  ===== reason :nologin")
            stopTime()
            return
        }
        if (!MyUtil.isNetWorkConnected(this)) {
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "webSocketConnect is unsuccess  ===== reason :network is false")
            stopTime()
            return
        }
        // The client is reused while it lives. Every stopTime clears it through destroy, so each
        // startTime after a stop builds a new client.
        if (sClient == null && !isExitApp) {
            try {
                // Set before a fresh connection so that the first heartbeat tick sends a ping
                // instead of treating the new socket as dead.
                APP.instance.hasPong = true
                val sslSocketFactory = HttpsUtils.getSslSocketFactory()
                val spec = ConnectionSpec.MODERN_TLS
                val builder = OkHttpClient.Builder()
                // The custom SSL socket factory and the MODERN_TLS spec are applied only for a
                // non-test build with a wss URL; every other case uses OkHttp's defaults.
                if (!NetInfo.test && NetInfo.WEBSOCKET_URL.startsWith("wss")) {
                    builder.sslSocketFactory(sslSocketFactory.sSLSocketFactory, sslSocketFactory.trustManager).connectionSpecs(listOf(spec))
                }
                sClient = builder
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000, TimeUnit.MILLISECONDS)
                        .build()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // A socket is created only when none exists. stopTime and onStartCommand null the field,
        // and that is what allows a new one here.
        if (sWebSocket == null && !isExitApp) {
            val request = Request.Builder().url(websocketHost).build()
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + websocketHost)
            val listener = MWebSocketListener()
            // newWebSocket connects asynchronously. Open, message, close and failure events arrive
            // later on an OkHttp thread through MWebSocketListener.
            sWebSocket = sClient!!.newWebSocket(request, listener)
            // Reset to 0 until onOpen records the reader thread id. While it is 0, onFailure
            // accepts a failure from any thread as belonging to this socket.
            APP.instance.socketTID = 0
            APP.instance.isSocketRunning = true
        }
    }

    /**
     * Sends the text unchanged, without AUtil's e. Because it is private and called only from
     * onOpen, it carries only the auth frame.
     */
    private fun sendMessage(webSocket: WebSocket, msg: String) {
        webSocket.send(msg)
        // the message carries the login token, so only the event is logged
        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "sendMessage")
    }

    // android-all also has the hidden Context.destroy(), which the compile jar of the app's time
    // did not; the JVM overrides it either way, so Kotlin is told so
    @Synchronized
    override fun destroy() {
        // Shuts down the dispatcher's executor and drops the client so that the next startRequest
        // builds a fresh one. stopTime calls this after the socket and heartbeat are gone.
        if (null != sClient) {
            sClient!!.dispatcher().executorService().shutdown()
            sClient = null
        }
    }

    /**
     * The service is started, never bound. All traffic in and out goes through broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This can run many times. Each receiver and the watchdog is created only while its field
        // is null, so repeated starts never register twice. This method opens no socket itself;
        // the next connect comes from the connectivity receiver, the watchdog, AliveReceiver or
        // sendMsg.
        isExitApp = false
        APP.instance.flagServiceIsStart = true
        if (connectionReceiver == null) {
            // On a connected network this starts the connection unless the app is exiting. With no
            // usable network it stops everything, so the heartbeat does not keep restarting
            // against a dead link. It listens for a system broadcast, so it uses the plain
            // registerReceiver.
            connectionReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val info = cm.activeNetworkInfo
                        if (firstConnectivityChange) {
                            firstConnectivityChange = false
                        }
                        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "networkInfo  " + info)
                        if (info != null && info.isConnected) {
                            // 当前网络是连接的
                            if (!isExitApp) {
                                startTime()
                            }
                        } else {
                            ts("网络状态不佳")
                            stopTime()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


            }

            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(connectionReceiver, filter)
        }
        if (sendMessageReciver == null) {
            sendMessageReciver = SendMessageReciver()
            val filter = IntentFilter()
            // The action strings here must match what senders put in their intents.
            // registerAppReceiver keeps these receivers private to the app on newer Android
            // versions.
            filter.addAction("com.melmetor.wanchang.service.MessageService.SendMessageReciver")
            registerAppReceiver(sendMessageReciver!!, filter)
        }
        if (closeSocketReceiver == null) {
            closeSocketReceiver = CloseSocketReceiver()
            val filter = IntentFilter()
            filter.addAction("com.melmetor.wanchang.service.MessageService.CloseSocketReceiver")
            registerAppReceiver(closeSocketReceiver!!, filter)
        }
        if (aliveReceiver == null) {
            aliveReceiver = AliveReceiver()
            val filter = IntentFilter()
            filter.addAction("com.melmetor.wanchang.service.MessageService.AliveReceiver")
            registerAppReceiver(aliveReceiver!!, filter)
        }
        // close queues a normal-closure frame (code 1001), and cancel then drops the connection at
        // once. Nulling the field lets startRequest create a new socket later. Callbacks from the
        // discarded socket can still arrive, and the socketTID checks in the listener are what
        // filter them.
        if (sWebSocket != null) {
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "messageService初始化，sWebSocket不为空，将其重置为空")
            sWebSocket!!.close(1001, "close")
            sWebSocket!!.cancel()
            sWebSocket = null
        }
        // The watchdog first runs after 30 seconds and then every 30 seconds on its own Timer
        // thread. It reconnects only when MsgUtil.isNeedReConnect() is true and the network is up;
        // otherwise the tick does nothing.
        if (globalTimer == null) {
            globalTimer = Timer()
            globalTask = object : TimerTask() {
                override fun run() {
                    if (MsgUtil.isNeedReConnect()) {
                        if (!MyUtil.isNetWorkConnected(this@MessageService)) {
                            return
                        } else {
                            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "restart globalTask reset  ")
                            stopTime()
                            startTime()
                        }
                    } else {
                        return
                    }
                }
            }
            globalTimer!!.schedule(globalTask, 30000, 30000)
        }
        return Service.START_STICKY
    }

    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so only this
        // app's own broadcasts reach it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    fun closeWebsocket() {
        // Cancels the connection without a close frame and keeps the client. stopTime disposes of
        // the client separately.
        if (sWebSocket != null) {
            sWebSocket!!.cancel()
            sWebSocket = null
        }
    }

    fun sendMsg(msg: String) {
        // A non-empty message on an open socket is passed through AUtil's e, stripped of line
        // breaks and sent as one text frame. With no socket, the message is not sent; the method
        // reconnects instead. An empty message on an open socket does nothing.
        try {
            if (!TextUtils.isEmpty(msg) && sWebSocket != null) {
                var frame = AUtil.getInstance().e(msg)
                frame = frame.replace("\n", "")
                sWebSocket!!.send(frame)
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + " send: " + frame)
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + " send: " + msg)
            } else if (sWebSocket == null) {
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "stopTime sendMsg sWebSocket == null")
                stopTime()
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime sendMsg sWebSocket == null")
                startTime()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // Teardown order: the receivers are unregistered first so that no broadcast can restart
        // the connection, then stopTime, the client shutdown and the watchdog cancel follow.
        super.onDestroy()
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver)
        }
        if (sendMessageReciver != null) {
            unregisterReceiver(sendMessageReciver)
        }
        if (closeSocketReceiver != null) {
            unregisterReceiver(closeSocketReceiver)
        }
        if (aliveReceiver != null) {
            unregisterReceiver(aliveReceiver)
        }
        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + " onDestroy stopTime")
        stopTime()
        if (sClient != null) {
            sClient!!.dispatcher().executorService().shutdown()
            sClient = null
        }
        if (globalTimer != null) {
            globalTimer!!.cancel()
            globalTimer = null
        }
        APP.instance.flagServiceIsStart = false
    }

    @Synchronized
    fun startTime() {
        // startTime is the single entry point for connecting and reconnecting. It checks the
        // guards, calls startRequest, and then schedules the heartbeat once per stop/start cycle.
        try {
            if (isExitApp) {
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime unsuccess : reason isExitApp")
                return
            }
            // The token is checked here and the uid in startRequest, so a logged-out state stops
            // the connect at either point.
            if (isEmp(SpManager.getInstance().token)) {
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime unsuccess : reason no login")
                return
            }
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime 开始")
            startRequest()
            // Heartbeat: a tick that sees hasPong true sends a ping and sets hasPong to false. Any
            // decoded frame in onMessage sets it back to true. If the next tick still sees false,
            // the connection counts as dead and is rebuilt. Example: ping at 30 s, no frame
            // arrives, and at 60 s the task restarts the connection.
            if (timer == null) {
                timer = Timer()
                timertask = object : TimerTask() {
                    override fun run() {
                        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "ready    ping    ")
                        if (APP.instance.hasPong) {
                            // The ping goes through sendMsg, so it is encoded like any other
                            // outgoing frame. If the socket is already gone, sendMsg reconnects on
                            // its own.
                            sendMsg("{\"event\":\"ping\"}")
                            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "success    ping    ")
                            APP.instance.hasPong = false

                        } else {
                            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime hasPong : " + APP.instance.hasPong)
                            // Set to true before the restart so that the new connection's first
                            // tick pings instead of restarting again at once. The stopTime call
                            // cancels this running timer, and startTime schedules a new one.
                            APP.instance.hasPong = true
                            stopTime()
                            startTime()
                        }
                    }
                }
                timer!!.schedule(timertask, 30000, 30000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Synchronized
    fun stopTime() {
        try {
            // Marked not running first, so AliveReceiver will ask for a restart if nothing starts
            // the connection again. Every step checks for null, so repeated calls are harmless.
            APP.instance.isSocketRunning = false
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "client :" + sClient + " sWebSocket1 :" + sWebSocket)
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "stopTime 开始")
            closeWebsocket()
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
            // Cancelling the task as well as the timer keeps the task object from running again.
            if (timertask != null) {
                try {
                    timertask!!.cancel()
                    timertask = null
                } catch (e: Exception) {
                }

            }
            // The client is shut down last, after the socket is cancelled, so the socket's threads
            // are not cut off mid-close.
            destroy()
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "client :" + sClient + " sWebSocket1 :" + sWebSocket)
            if (sWebSocket != null) {
                sWebSocket!!.cancel()
                sWebSocket = null
            }
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "stopTime 结束")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All callbacks run on OkHttp threads and read and write the service's fields and APP.instance
     * directly.
     */
    inner class MWebSocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket?, response: Response?) {
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "onOpen: login")
            // Without a token the socket stays open but unauthenticated. No auth frame is sent,
            // and socketTID stays at 0.
            if (isEmp(SpManager.getInstance().token)) {
                return
            }
            val msgLogin = MsgLogin()
            msgLogin.event = "auth"
            msgLogin.content = SpManager.getInstance().token
            // The auth event carries the stored token and is the only frame sent without AUtil's
            // e.
            sendMessage(webSocket!!, gson.toJson(msgLogin))
            // Records this socket's reader thread. Later onMessage and onFailure calls from any
            // other thread are treated as belonging to an older socket and ignored.
            APP.instance.socketTID = Process.myTid()
        }

        override fun onMessage(webSocket: WebSocket?, text: String?) {
            if (isEmp(text)) {
                return
            }
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "payload d: " + text)
            // Each frame goes through AUtil's d. A null result clears the stored session and
            // restarts the UI at ChooseRoleUI, with the task cleared.
            val payload = AUtil.getInstance().d(text)
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "payload : " + payload)
            if (payload == null) {
                SpManager.getInstance().clean()
                APP.instance.applicationContext.startActivity(Intent(APP.instance.applicationContext, ChooseRoleUI::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            // This thread check comes after the null check above, so that logout path runs
            // whichever socket delivered the frame.
            if (APP.instance.socketTID != Process.myTid()) {
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "当前线程不是socket所在，啥都不干 socketTID:" + APP.instance.socketTID + "    Process.myTid(): " + Process.myTid())
                return
            }

            try {
                // Any decoded frame counts as a pong for the heartbeat, not only a reply to ping.
                APP.instance.hasPong = true
                // Dispatch: a frame with no event but with a push_type triggers a MainUI refresh;
                // a frame with neither is a chat Msg; a frame with an event goes to the event
                // branch. Example: a payload with only push_type set leads to a refresh broadcast
                // carrying the raw payload.
                if (isEmp(JSONObject(payload).optString("event"))) {
                    if (!isEmp(JSONObject(payload).optString("push_type"))) {
                        // Sent as a global broadcast limited to this package by setPackage, unlike
                        // the MessageDetailUI route, which uses LocalBroadcastManager.
                        sendBroadcast(Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver").setPackage(packageName)
                                .putExtra("refresh", true)
                                .putExtra("refresh_data", payload)
                        )
                    } else {
                        val msg = gson.fromJson(payload, Msg::class.java)
                        if (msg != null) {
                            // Each chat message is acknowledged by its id through sendMsg before
                            // it is forwarded, so the ack is encoded like any other outgoing
                            // frame.
                            val returnMsg = MsgUtil.createReceiveMsg(msg.id)
                            sendMsg(gson.toJson(returnMsg))
                            // An order_sn of exactly "1" routes the payload to MainUI; any other
                            // value sends it to MessageDetailUI.
                            if (APP.instance.order_sn != "1") {
                                LocalBroadcastManager.getInstance(this@MessageService).sendBroadcast(Intent("com.melmetor.wanchang.business.message.MessageDetailUI.ReceiveMsgReceiver")
                                        .putExtra(Constants.EXTRA_DATA, payload)
                                )
                            } else {
                                sendBroadcast(Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver").setPackage(packageName)
                                        .putExtra(Constants.EXTRA_DATA, payload)
                                )
                            }
                        }
                    }
                } else {
                    // "return" frames are routed like chat messages. An "auth" with content
                    // "success" re-sends queued unsent messages and then asks the current screen
                    // to load offline messages. A "kickoff" clears the session. Any other event,
                    // such as a pong, only refreshes hasPong.
                    val msg = gson.fromJson(payload, MsgLogin::class.java)
                    if (msg.event == "return") {
                        if (APP.instance.order_sn != "1") {
                            LocalBroadcastManager.getInstance(this@MessageService).sendBroadcast(Intent("com.melmetor.wanchang.business.message.MessageDetailUI.ReceiveMsgReceiver")
                                    .putExtra(Constants.EXTRA_DATA, payload)
                            )
                        } else {
                            sendBroadcast(Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver").setPackage(packageName)
                                    .putExtra(Constants.EXTRA_DATA, payload)
                            )
                        }
                    } else if (msg.event == "auth") {
                        if (msg.content == "success") {
                            MsgUtil.reSendAllNoSendMessage()
                            if (APP.instance.order_sn != "1") {
                                LocalBroadcastManager.getInstance(this@MessageService).sendBroadcast(Intent("com.melmetor.wanchang.business.message.MessageDetailUI.ReceiveMsgReceiver")
                                        .putExtra("offline", true)
                                )
                            } else {
                                // Here MainUI.instance is called directly instead of through a
                                // broadcast.
                                MainUI.instance.getOfflineMessage()
                            }

                        }
                    } else if (msg.event == "kickoff") {
                        SpManager.getInstance().clean()
                        APP.instance.applicationContext.startActivity(Intent(APP.instance.applicationContext, ChooseRoleUI::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                        ts("账号已过期")
                    }
                }
            } catch (e: Exception) {
                // A JSON or Gson error drops the frame after logging the payload. hasPong has
                // already been set.
                e.printStackTrace()
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "error payload: " + payload)
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "error payload: " + e.toString())

            }

        }

        override fun onMessage(webSocket: WebSocket?, bytes: ByteString?) {
            // Binary frames are logged and otherwise ignored.
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "onMessage: bytes")
        }

        override fun onClosing(webSocket: WebSocket?, code: Int, reason: String?) {
            // Only logs. Reconnection waits for onClosed.
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "Closing: " + code + " " + reason)
        }

        override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "Closed: " + code + " " + reason)
            // After a shutdown request, a close does not reconnect. Any other close rebuilds
            // everything through stopTime and startTime.
            if (isExitApp) {
                return
            }
            //重启时间
            stopTime()
            startTime()
        }

        override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
            try {
                // The heartbeat is cancelled before the thread check, so even a failure from a
                // stale socket stops pings until the next startTime.
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "onFailure: " + t!!.toString())
                t.printStackTrace()
                APP.instance.isSocketRunning = false
                if (timer != null) {
                    timer!!.cancel()
                    timer = null
                }
                if (timertask != null) {
                    try {
                        timertask!!.cancel()
                        timertask = null
                    } catch (e: Exception) {
                    }

                }
                // A failure counts when no thread is recorded yet (for example, a connect that
                // failed before onOpen) or when it comes from the recorded reader thread.
                if (APP.instance.socketTID == 0 || APP.instance.socketTID == Process.myTid()) {
                    stopTime()
                    if (isExitApp) {
                        return
                    }
                    flag++
                    if (MyUtil.isNetWorkConnected(this@MessageService)) {
                        LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "当前有网络，准备重启 " + flag)
                        handler.postDelayed({
                            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime onFailure flag=" + flag)
                            startTime()
                        }, 2000)
                    }
                } else {
                    LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "当前线程不是socket所在，啥都不干 socketTID:" + APP.instance.socketTID + "    Process.myTid(): " + Process.myTid())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    inner class SendMessageReciver : BroadcastReceiver() {
        /**
         * With "send" true, "data" goes out unchanged. Otherwise "data" is parsed as a Msg, and
         * only its id, type, sn, from, to, time, content and attribute are copied into a NetMsg
         * for sending.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val send = intent.getBooleanExtra("send", false)
            val data = intent.getStringExtra("data")
            if (send) {
                sendMsg(data)
            } else {
                val msg = gson.fromJson(data, Msg::class.java)
                val netMsg = NetMsg()
                netMsg.id = msg.id
                netMsg.type = msg.type
                netMsg.sn = msg.sn
                netMsg.from = msg.from
                netMsg.to = msg.to
                netMsg.time = msg.time
                netMsg.content = msg.content
                netMsg.attribute = msg.attribute
                sendMsg(gson.toJson(netMsg))
            }
        }
    }

    inner class CloseSocketReceiver : BroadcastReceiver() {
        /**
         * isExitApp is set before teardown, so any onClosed or onFailure caused by the teardown
         * does not reconnect. stopSelf then leads to onDestroy.
         */
        override fun onReceive(context: Context, intent: Intent) {
            isExitApp = true
            LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + " CloseSocketReceiver stopTime")
            stopTime()
            stopSelf()
        }
    }

    inner class AliveReceiver : BroadcastReceiver() {
        /**
         * Acts only when isSocketRunning is false. startRequest sets that flag as soon as a socket
         * object exists, before it opens; stopTime and onFailure clear it.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!APP.instance.isSocketRunning) {
                LogUtil.e(TAG, "" + APP.instance.socketTID + " " + Process.myTid() + "startTime AliveReceiver")
                stopTime()
                startTime()
            }
        }
    }

    companion object {
        /**
         * Log tag shared by every log line in the service and its inner classes.
         */
        private val TAG = MessageService::class.java.simpleName
    }
}
