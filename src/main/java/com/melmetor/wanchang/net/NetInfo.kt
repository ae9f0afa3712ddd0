/*
 * Builds the app's server addresses once, when NetInfo is first used. These are a REST base, a
 * websocket address, an image host and an object-storage endpoint. Each one comes from a system
 * property when it is set, and from a built-in default otherwise. Every endpoint constant is the
 * REST base plus a relative path, so all requests follow whatever base was chosen at start-up.
 * Only DEFAULT_AVATAR and ENDPOINT can be reassigned later; the others stay fixed.
 */
package com.melmetor.wanchang.net

/**
 * As a Kotlin object, its initializers run top to bottom once, on first access, so each val sees
 * only the fields declared above it.
 */
object NetInfo {
    /**
     * The initializers below read test while they run, when it still holds false. Assigning it
     * afterwards does not recompute BASE_URL, WEBSOCKET_URL, BASE_IMG or BUCKET_NAME.
     */
    var test = false
    // The system properties wanchang.base_url, wanchang.websocket_url and wanchang.oss_endpoint
    // point the app at another server (the stand-in backend); the addresses below are the defaults.
    val BASE_URL = System.getProperty("wanchang.base_url")
        ?: if (test) "http://203.0.113.10:8900/" else "https://api.app.example/" // 正式
    /**
     * The websocket address has its own property and default, separate from BASE_URL, so
     * overriding only the REST base leaves the socket on its default host.
     */
    val WEBSOCKET_URL = System.getProperty("wanchang.websocket_url")
        ?: if (test) "ws://203.0.113.10:8901" else "wss://im.app.example/ws"

//所有http请求地址
    val DETAIL_URL = BASE_URL + "posts/detail?id="


    /**
     * Reads the same property as BASE_URL but trims one trailing slash, so a base of x/ yields x.
     * When the property is set, the image host therefore matches the REST host.
     */
    val BASE_IMG = System.getProperty("wanchang.base_url")?.removeSuffix("/")
        ?: if (test) "http://203.0.113.10:8900" else "https://api.app.example"
    //默认头像
    var DEFAULT_AVATAR = "uploads/avatar/default.png"
    /**
     * Not switched by test: both modes use this endpoint, and only the bucket differs. The
     * wanchang.oss_endpoint system property replaces it.
     */
    var ENDPOINT = System.getProperty("wanchang.oss_endpoint") ?: "http://oss-cn-shenzhen.aliyuncs.com"

    /**
     * Paths are joined by plain concatenation and carry no leading slash, so BASE_URL must end in
     * a slash. A base x without one plus pub/login would give xpub/login.
     */
    val OSS_PUB_IMG = BASE_URL + "oss/img"
    /**
     * Because test is false during initialization, this always picks the second bucket name, and
     * no system property overrides it.
     */
    val BUCKET_NAME =
        if (test) "szcy-orange" else "sz-orange"
    val PUB_REG = BASE_URL + "pub/reg"
    val PUB_SMS_CODE = BASE_URL + "pub/sms/code"
    val PUB_SMS_CHECK = BASE_URL + "pub/sms/check"
    val PUB_LOGIN = BASE_URL + "pub/login"
    val PUB_CHECK_USER = BASE_URL + "pub/check/user"

    //企业注册
    val PUB_CO_REG = BASE_URL + "pub/co/reg"
    /**
     * Holds the same string as PUB_CO_REG, so both names reach the company registration route.
     */
    val PUB_REGISTER = PUB_CO_REG
    //注册时上传营业执照，回复即图片地址
    val PUB_MEDIA_UPLOAD = BASE_URL + "pub/media/upload"

    //企业邮箱登录
    val PUB_CO_LOGIN_EMAIL = BASE_URL + "pub/co/login/email"

    //企业用户名登录
    val PUB_CO_LOGIN_USERNAME = BASE_URL + "pub/co/login/username"

    val PUB_LOGIN_OAUTH = BASE_URL + "pub/login/oauth"
    val PUB_VERSION = BASE_URL + "pub/version"
    val PUB_RESET = BASE_URL + "pub/reset"
    val PUB_STYLE = BASE_URL + "pub/style"
    val PUB_LOGIN_SMS = BASE_URL + "pub/login/sms"
    val PUB_EMAIL_SEND = BASE_URL + "pub/email/send"
    val PUB_SLIDERS = BASE_URL + "pub/sliders"

    /**
     * Uses the sliders name like PUB_SLIDERS, but sits under posts rather than pub.
     */
    val PUB_SLIDERS2 = BASE_URL + "posts/sliders"
    val PUB_OSS_TOKEN = BASE_URL + "pub/oss/token"
    val PUB_EMAIL_CODE = BASE_URL + "pub/email/code"
    val PUB_RESET_EMAIL =
        BASE_URL + "pub/reset/email"

    val USER_INFO = BASE_URL + "user/info"
    val USER_MOBILE = BASE_URL + "user/mobile"
    val USER_PWD = BASE_URL + "user/password"
    val USER_LOGOUT = BASE_URL + "user/logout"
    val USER_REFRESH = BASE_URL + "user/refresh"
    val USER_ORDERS = BASE_URL + "user/orders"
    val USER_ORDERS_ALL = BASE_URL + "user/orders/all"

    val USER_FEEDBACK = BASE_URL + "user/feedback"

    val USER_TRADES = BASE_URL + "user/trades"
    val USER_SMS = BASE_URL + "user/sms"

    val USER_DESTROY = BASE_URL + "user/destroy"

    val USER_TRADES_INVOICE = BASE_URL + "user/trades/invoice"

    /**
     * This and SERVICES_LIST end in a slash, so the caller appends the next path segment, such as
     * an id.
     */
    val SERVICES_DETAIL = BASE_URL + "services/detail/"

    val SERVICES_LIST = BASE_URL + "services/list/"
    val ORDER_CREATE = BASE_URL + "order/create"
    val ORDER_FINISH = BASE_URL + "order/finish"
    val ORDER_VIEW = BASE_URL + "order/view"
    val ORDER_COMMENT = BASE_URL + "order/comment"
    val ORDER_DELETE = BASE_URL + "order/delete"
    val ORDER_CANCEL = BASE_URL + "order/cancel"
    val ORDER_CONFIRM = BASE_URL + "order/confirm"

    val VIP_ORDER_CREATE = BASE_URL + "vip/order/create"
    val VIP_LIST = BASE_URL + "vip/list"
    val VIP_CANCEL = BASE_URL + "vip/order/cancel"
    val VIP_CONFIRM = BASE_URL + "vip/order/confirm"

    val POSTS_CATEGORIES = BASE_URL + "posts/categories"
    val POSTS_LIST = BASE_URL + "posts/list"
    val POSTS_DETAIL = BASE_URL + "posts/detail"
    val POSTS_INFO = BASE_URL + "posts/info"
    val POSTS_VIEW = BASE_URL + "posts/view"

    val CHAT_LIST = BASE_URL + "chat/list"
    val CHAT_MSG = BASE_URL + "chat/msg"
    val CHAT_MSG_FILE = BASE_URL + "chat/msg/file"
    val CHAT_CS = BASE_URL + "chat/cs"
    val CHAT_CS_REPLY = BASE_URL + "chat/cs/reply"
    val CHAT_OFFLINE = BASE_URL + "chat/offline"
    val CHAT_SYSTEM_OFFLINE = BASE_URL + "chat/system/offline"
    val CHAT_SYSTEM = BASE_URL + "chat/system"
    val CHAT_LAWYER = BASE_URL + "chat/lawyer"

    val COUNTER_SETTING = BASE_URL + "counter/setting"
    val COUNTER_TRAFFIC = BASE_URL + "counter/traffic"
    val COUNTER_WORK = BASE_URL + "counter/work"
    val COUNTER_LAWYER = BASE_URL + "counter/lawyer"
    val COUNTER_SUE = BASE_URL + "counter/sue"
    val COUNTER_INFO = BASE_URL + "counter/info"

    val PAY_WXPAY = BASE_URL + "pay/wxpay"
    val PAY_ALIPAY = BASE_URL + "pay/alipay"
    val PAY_CHECK = BASE_URL + "pay/check"

    val COMPANY_AUTH = BASE_URL + "company/auth"
    val COMPANY_INFO = BASE_URL + "company/info"
    val COMPANY_INFO_UPDATE = BASE_URL + "company/info/update"
    val COMPANY_INFO_EXA = BASE_URL + "company/info/exa"
    //企业头像（logo）上传
    val CHANGE_AVATAR = BASE_URL + "company/avatar"
    val COMPANY_VIP = BASE_URL + "company/vip"
    val COMPANY_ORDERS = BASE_URL + "company/orders"
    val COMPANY_ORDERS_ALL = BASE_URL + "company/orders/all"
    val COMPANY_ADD = BASE_URL + "company/account/add"
    val COMPANY_DEL = BASE_URL + "company/account/del"
    val COMPANY_LIST = BASE_URL + "company/account/list"
    val COMPANY_ACCOUNT_EDIT = BASE_URL + "company/account/edit"
    val COMPANY_CHANGE = BASE_URL + "company/change"
    val COMPANY_TRANSFER_INFO = BASE_URL + "company/transfer/info"
    val COMPANY_INLINE_LAWYER_CREATE = BASE_URL + "company/inline/lawyer/create"
    val COMPANY_INLINE_TRAIN_CREATE = BASE_URL + "company/inline/train/create"
    val COMPANY_INLINE_CANCEL = BASE_URL + "company/inline/cancel"
    val SERVICES_INLINE_LAWYER_LIST = BASE_URL + "services/inline/lawyer/list"
    val COMPANY_VIP_ORDER_LIST = BASE_URL + "company/vip/order/list"
    val COMPANY_VIP_ORDER_VIEW = BASE_URL + "company/vip/order/view"

    /**
     * Like every route above, these invoice addresses are fixed from BASE_URL at first use.
     * Changing the system property after that leaves them unchanged.
     */
    val INVOICE_LIST = BASE_URL + "invoice/list"
    val INVOICE_HEAD_INFO = BASE_URL + "invoice/head/info"
    val INVOICE_HEAD_CREATE = BASE_URL + "invoice/head/create"
    val INVOICE_HEAD_UPDATE = BASE_URL + "invoice/head/update"
    val INVOICE_CREATE = BASE_URL + "invoice/create"
    val INVOICE_VIEW = BASE_URL + "invoice/view"
}
