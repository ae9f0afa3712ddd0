/*
 * Keeps the app's user session, notification toggles, display settings and stored key material in
 * one private SharedPreferences file behind a single shared instance. Each getter reads one key
 * with a fixed fallback, and each setter writes through one shared editor and then applies it.
 * init must run once before getInstance, which otherwise throws. setToken also installs the value
 * as OkGo's common Authorization header. clean wipes the file but restores a chosen set of values,
 * then blanks that header, broadcasts a socket-close request and resets app-level state.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.melmetor.wanchang.APP

/**
 * The constructor is private, so the companion's init is the only way to build an instance;
 * building one reassigns the shared preferences and editor held in the companion.
 */
class SpManager private constructor(cxt: Context) {
    /**
     * These strings are the stored key names; renaming one leaves existing data under the old
     * name, where the matching getter no longer finds it.
     */
    private val USER_UID = "user_uid"

    private val USER_MOBILE = "user_mobile"

    private val USER_EMAIL = "user_email"

    private val EXPIRED = "expired"

    private val TOKEN = "token"

    private val USER_INFO = "user_info"

    private val COIN_BEANS = "coins"

    private val PUB_SETTING = "pubsetting"

    private val LAG = "lag"

    private val AVATAR = "user_avatar"

    private val NICKNAME = "user_nickname"

    private val NATION_CODE = "UserNationcode"
    private val NATION_NAME = "UserNationname"
    private val MSG_IS_SHOULD_NOTIFY = "isMsgNotifyAllowed"
    private val SOUND_IS_SHOULD_NOTIFY = "isSoundNotifyAllowed"
    private val VIR_IS_SHOULD_NOTIFY = "isVirNotifyAllowed"
    private val NOW_SHOW_MODE = "nowShowMode"
    private val IS_FIRST = "IS_FIRST"
    private val MASK = "mask"
    private val GUIDE_VERSION = "GUIDE_VERSION"
    private val CHAT_SIZE = "CHAT_SIZE"
    /**
     * Returns true until the user has switched this off, so notifications start enabled.
     */
    fun isMsgNotifyAllowed(): Boolean {
        return mSharedPreferences.getBoolean(MSG_IS_SHOULD_NOTIFY, true)
    }
    fun setMsgNotifyAllowed(value:Boolean) {
        editor.putBoolean(MSG_IS_SHOULD_NOTIFY, value)
        // apply makes the change visible to later reads at once and writes it to disk in the
        // background, so the return value gives no report of success or failure.
        editor.apply()
    }
    fun isSoundNotifyAllowed(): Boolean {
        return mSharedPreferences.getBoolean(SOUND_IS_SHOULD_NOTIFY, true)
    }
    fun setSoundNotifyAllowed(value:Boolean) {
        editor.putBoolean(SOUND_IS_SHOULD_NOTIFY, value)
        editor.apply()
    }
    fun isVirNotifyAllowed(): Boolean {
        return mSharedPreferences.getBoolean(VIR_IS_SHOULD_NOTIFY, true)
    }
    fun setVirNotifyAllowed(value:Boolean) {
        editor.putBoolean(VIR_IS_SHOULD_NOTIFY, value)
        editor.apply()
    }

    fun isFirst(): Boolean {
        return mSharedPreferences.getBoolean(IS_FIRST, true)
    }

    fun setFirst(value:Boolean) {
        editor.putBoolean(IS_FIRST, value)
        editor.apply()
    }
    fun getMask(): Boolean {
        return mSharedPreferences.getBoolean(MASK, true)
    }

    fun setMask(value:Boolean) {
        editor.putBoolean(MASK, value)
        editor.apply()
    }

    /**
     * Falls back to 1 when nothing has been stored yet; getChatSize below uses the same fallback.
     */
    fun getGuideVersion(): Int {
        return mSharedPreferences.getInt(GUIDE_VERSION, 1)
    }

    fun setGuideVersion(value: Int) {
        editor.putInt(GUIDE_VERSION, value)
        editor.apply()
    }
    fun getChatSize(): Int {
        return mSharedPreferences.getInt(CHAT_SIZE, 1)
    }

    fun setChatSize(value: Int) {
        editor.putInt(CHAT_SIZE, value)
        editor.apply()
    }
    /**
     * Falls back to "+86" until a code is saved, and clean carries the stored value across a
     * logout.
     */
    fun getCurrentUserNationCode(): String {
        return mSharedPreferences.getString(NATION_CODE, "+86")
    }

    fun setCurrentUserNationCode(value: String) {
        editor.putString(NATION_CODE, value)
        editor.apply()
    }
    fun getNowShowMode(): String {
        return mSharedPreferences.getString(NOW_SHOW_MODE, "1")
    }

    fun setNowShowMode(value: String) {
        editor.putString(NOW_SHOW_MODE, value)
        editor.apply()
    }
    /**
     * This key is written inline rather than as a constant, as are editmobile, accessToken,
     * companyMode, key and iv, so any rename must touch both its getter and its setter.
     */
    fun getHeightDifference(): Int {
        return mSharedPreferences.getInt("heightDifference", 0)
    }

    fun setHeightDifference(value: Int) {
        editor.putInt("heightDifference", value)
        editor.apply()
    }
    fun getCurrentUserNationName(): String {
        return mSharedPreferences.getString(NATION_NAME, "中国")
    }

    fun setCurrentUserNationName(value: String) {
        editor.putString(NATION_NAME, value)
        editor.apply()
    }
    fun getEditmobile(): String {
        return mSharedPreferences.getString("editmobile", "")
    }
    fun setEditmobile(value: String) {
        editor.putString("editmobile", value)
        editor.apply()
    }
    /**
     * Returns "0" when no uid is stored, which is the state clean leaves behind.
     */
    fun getCurrentUid(): String {
        return mSharedPreferences.getString(USER_UID, "0")
    }

    fun setCurrentUid(uid: String) {
        editor.putString(USER_UID, uid)
        editor.apply()
    }
    fun getUserMobile(): String {
        return mSharedPreferences.getString(USER_MOBILE, "")
    }

    fun setUserMobile(value: String) {
        editor.putString(USER_MOBILE, value)
        editor.apply()
    }
    fun getAvatar(): String {
        return mSharedPreferences.getString(AVATAR, "")
    }

    fun setAvatar(value: String) {
        editor.putString(AVATAR, value)
        editor.apply()
    }

    /**
     * accessToken is kept separately from token, and setting it does not touch the HTTP headers.
     */
    fun getAccessToken(): String {
        return mSharedPreferences.getString("accessToken", "")
    }

    fun  setAccessToken(value: String) {
        editor.putString("accessToken", value)
        editor.apply()
    }
    fun getCompanyMode(): String {
        return mSharedPreferences.getString("companyMode", "")
    }

    fun  setCompanyMode(value: String) {
        editor.putString("companyMode", value)
        editor.apply()
    }

    fun getNickname(): String {
        return mSharedPreferences.getString(NICKNAME, "")
    }

    fun setNickname(value: String) {
        editor.putString(NICKNAME, value)
        editor.apply()
    }
    fun getUserEmail(): String {
        return mSharedPreferences.getString(USER_EMAIL, "")
    }

    fun setUserEmail(value: String) {
        editor.putString(USER_EMAIL, value)
        editor.apply()
    }

    fun getExpired(): String {
        return mSharedPreferences.getString(EXPIRED, "0")
    }
    fun setExpired(value: String) {
        editor.putString(EXPIRED, value)
        editor.apply()
    }

    fun getToken(): String {
        return mSharedPreferences.getString(TOKEN, "")
    }

    /**
     * Besides storing the value, this registers it as a common Authorization header in OkGo, so
     * later requests carry it; for example, setToken("abc") makes them send "Authorization: abc".
     */
    fun setToken(value: String) {
        editor.putString(TOKEN, value)
        editor.apply()
        val headers = HttpHeaders()
        // 追加key
        val headerKey = "Authorization"
        headers.put(headerKey, value)
        OkGo.getInstance().addCommonHeaders(headers)
    }


    /**
     * key and iv are stored as plain strings in the same file, and clean does not carry them over.
     */
    fun getKey(): String {
        return mSharedPreferences.getString("key", "")
    }

    fun setKey(value: String) {
        editor.putString("key", value)
        editor.apply()
    }
    fun getIv(): String {
        return mSharedPreferences.getString("iv", "")
    }

    fun setIv(value: String) {
        editor.putString("iv", value)
        editor.apply()
    }

    fun getUserInfo(): String {
        return mSharedPreferences.getString(USER_INFO, "")
    }

    fun setUserInfo(value: String) {
        editor.putString(USER_INFO, value)
        editor.apply()
    }

    /**
     * Coins are stored as a string, and an empty string means nothing has been saved.
     */
    fun getCoins(): String {
        return mSharedPreferences.getString(COIN_BEANS, "")
    }

    fun setCoins(value: String) {
        editor.putString(COIN_BEANS, value)
        editor.apply()
    }

    fun getPubSetting(): String {
        return mSharedPreferences.getString(PUB_SETTING, "")
    }

    fun setPubSetting(value: String) {
        editor.putString(PUB_SETTING, value)
        editor.apply()
    }

    fun getLag(): String {
        return mSharedPreferences.getString(LAG, "")
    }

    fun setLag(value: String) {
        editor.putString(LAG, value)
        editor.apply()
    }

    // Kotlin property forms of the pairs above; Java keeps calling getX()/setX()
    var currentUid: String @JvmName("currentUid") get() = getCurrentUid(); @JvmName("currentUid") set(v) = setCurrentUid(v)
    var companyMode: String @JvmName("companyMode") get() = getCompanyMode(); @JvmName("companyMode") set(v) = setCompanyMode(v)
    var token: String @JvmName("token") get() = getToken(); @JvmName("token") set(v) = setToken(v)
    var chatSize: Int @JvmName("chatSize") get() = getChatSize(); @JvmName("chatSize") set(v) = setChatSize(v)
    var userInfo: String @JvmName("userInfo") get() = getUserInfo(); @JvmName("userInfo") set(v) = setUserInfo(v)
    var userMobile: String @JvmName("userMobile") get() = getUserMobile(); @JvmName("userMobile") set(v) = setUserMobile(v)
    var avatar: String @JvmName("avatar") get() = getAvatar(); @JvmName("avatar") set(v) = setAvatar(v)
    var key: String @JvmName("key") get() = getKey(); @JvmName("key") set(v) = setKey(v)
    var iv: String @JvmName("iv") get() = getIv(); @JvmName("iv") set(v) = setIv(v)
    var heightDifference: Int @JvmName("heightDifference") get() = getHeightDifference(); @JvmName("heightDifference") set(v) = setHeightDifference(v)
    /**
     * Read-only, so writes must go through setNowShowMode.
     */
    val nowShowMode: String @JvmName("nowShowMode") get() = getNowShowMode()
    var editmobile: String @JvmName("editmobile") get() = getEditmobile(); @JvmName("editmobile") set(v) = setEditmobile(v)
    /**
     * A property named isX gets a getter named isX(), which clashes with the function above;
     * renaming it to msgNotify avoids the clash, and the same applies to the next two lines.
     */
    var isMsgNotifyAllowed: Boolean @JvmName("msgNotify") get() = isMsgNotifyAllowed(); @JvmName("msgNotify") set(v) = setMsgNotifyAllowed(v)
    var isSoundNotifyAllowed: Boolean @JvmName("soundNotify") get() = isSoundNotifyAllowed(); @JvmName("soundNotify") set(v) = setSoundNotifyAllowed(v)
    var isVirNotifyAllowed: Boolean @JvmName("virNotify") get() = isVirNotifyAllowed(); @JvmName("virNotify") set(v) = setVirNotifyAllowed(v)

    /**
     * Every value to be kept is read before the wipe, since reading after clear would return only
     * the fallbacks. 17 values survive, while uid, token, accessToken, avatar, nickname, expired,
     * user info, key, iv and heightDifference are dropped.
     */
    fun clean() {
        val mobile = getUserMobile()
        val email = getUserEmail()
        val coins = getCoins()
        val pubsetting = getPubSetting()
        val lang = getLag()
        val n_code = getCurrentUserNationCode()
        val n_name = getCurrentUserNationName()
        val is_first = isFirst()
        val mask = getMask()
        val guideVersion = getGuideVersion()
        val chatSize = getChatSize()
        val msgNotifyAllowed = isMsgNotifyAllowed()
        val editmobile = getEditmobile()
        val soundNotifyAllowed = isSoundNotifyAllowed()
        val virNotifyAllowed = isVirNotifyAllowed()
        val nowShowMode = getNowShowMode()
        val companyMode = getCompanyMode()

        // The clear is applied on its own before any value is written back, so the restored values
        // land in the now-empty file.
        editor.clear()
        editor.apply()

        // A value that was only a fallback is now stored explicitly; for example, an unset mask
        // comes back saved as true.
        setCoins(coins)
        setLag(lang)
        setFirst(is_first)
        setPubSetting(pubsetting)
        setUserMobile(mobile)
        setUserEmail(email)
        setGuideVersion(guideVersion)
        setCurrentUserNationCode(n_code)
        setEditmobile(editmobile)
        setCurrentUserNationName(n_name)
        setMask(mask)
        setMsgNotifyAllowed(msgNotifyAllowed)
        setSoundNotifyAllowed(soundNotifyAllowed)
        setVirNotifyAllowed(virNotifyAllowed)
        setNowShowMode(nowShowMode)
        setCompanyMode(companyMode)
        setChatSize(chatSize)
        // This overwrites the Authorization header added by setToken with an empty value, so later
        // requests no longer send the old token.
        OkGo.getInstance().addCommonHeaders(HttpHeaders("Authorization", ""))
        // ask the message service to close its socket
        val intent = Intent("com.melmetor.wanchang.service.MessageService.CloseSocketReceiver")
        // The broadcast only has an effect if some receiver is registered for this action string.
        APP.getInstance().sendBroadcast(intent)
        AppHelper.getInstance().notifier.reset()
        APP.getInstance().isOpen = false
    }

    companion object {
        /**
         * This stays null until init runs, and the shared instance is read through getInstance.
         */
        private var mSpManager: SpManager? = null
        lateinit private var mSharedPreferences: SharedPreferences
        /**
         * A single editor is reused by every setter and by clean, so all writes from any thread go
         * through the same pending edit.
         */
        lateinit private var editor: SharedPreferences.Editor
        val PREFERENCE_NAME = "saveInfo"


        /**
         * Being synchronized keeps two concurrent first calls from building two instances; once an
         * instance exists, later calls are ignored, even with a different context.
         */
        @Synchronized
        fun init(cxt: Context) {
            if (mSpManager == null) {
                mSpManager = SpManager(cxt)
            }
        }

        @Synchronized
        fun getInstance(): SpManager {
            // Throws if init has not been called, which prevents use of the lateinit preferences
            // before they are assigned.
            return mSpManager ?: throw RuntimeException("please init first!")
        }
        val instance: SpManager @JvmName("instance") get() = getInstance()
    }

    /**
     * This runs at construction, opening the "saveInfo" file in MODE_PRIVATE and creating the
     * editor that every setter shares.
     */
    init {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE)
        editor = mSharedPreferences.edit()
    }
}
