/*
 * Gathers string keys, action names and fixed texts in one place, so code that stores a value and
 * code that reads it back use the same spelling.
 */
package com.melmetor.wanchang.constants;

public class ConstantString {

    /**
     * 空字符串
     */
    public static final String STRING_EMPTY = "";

    /**
     * Apart from STRING_EMPTY these fields are not final, so any code can reassign one at runtime
     * and every later reader sees the new value.
     */
    public static String USERID = "id";

    public static String PHONE = "phone";
    public static String NICK_NAME = "nick_name";
    public static String TRUE_NAME = "true_name";
    public static String MAIL_ADDRESS = "mail_address";
    public static String FACE_IMAGE = "face_img";
    public static String HEAD = "head";

    public static String OTHER_HEAD = "other_head";
    public static String OTHER_NAME = "other_name";

    public static String SEX = "sex";
    public static String URL = "url";
    public static String IS_FIRST_LOGIN = "is_first_login";
    /**
     * Unlike most keys here, this value is upper case and equals its constant name.
     */
    public static String IS_FROM_DELETE = "IS_FROM_DELETE";
    public static String IS_VERRIFYED = "is_verrifyed";
    public static String TITLE_NAME = "title_name";//活动标题

    public static String SEND_DETAILS_ID = "send_details_id";
    public static String POINTS = "points";
    public static String FROM_WHERE = "from_where";//标记是从哪个界面打开的webview界面
    public static String FROM_UPLOAD = "from_upload";
    public static String FROM_LOGIN = "from_login";
    public static String FROM_REGISTE = "from_registe";
    public static String LEVEL = "level";
    public static String ADDRESS = "address";
    public static String EMAIL = "email";

    /**
     * Android matches broadcasts by exact action string, so sender and receiver must both use this
     * constant.
     */
    public static String broadCastAction="BROADCAST_ACTION_NEW_CHANGGE";
    public static String broadCastMessageCount="BROAD_CAST_MESSAGE_COUNT";

    public static String shareContent = "青禾法务法律咨询，是一款由专业律师团队在线，能及时、高效的协助处理法律事务问题的在线交流平台。";


    /**
     * The two register outcomes hold different strings, so a reader tells them apart by comparing
     * values.
     */
    public static String REGSTE_OK = "regste_ok";
    public static String REGSTE_FAILED = "regste_failed";

    public static String INDEX = "index";
    public static String GOTO_EDIT_ADDRESS = "goto_edit_address";
    public static String ACTION_REFRSH = "refresh";
    public static String ACTION_DELETE_ITEM = "action_delete_item";
    public static String PARCEBLE_LIST = "parceble_list";
    public static String MSG_ID = "msgId";

    public static String TYPE = "type";
    /**
     * VERSION is a plain literal, so it changes only when edited here.
     */
    public static String VERSION = "1.0.1";
    public static String SWITCH = "switch";

}
