/*
 * Holds app-wide constants: keys for intent extras and message attributes, OSS upload folder
 * prefixes, and integer codes for message types.
 */
package com.melmetor.wanchang.other

object Constants {

    val GUIDE_VERSION = 2 //引导页版本控制

    val LOGIN_MODE = "login_mode"

    val LOGIN_DATA = "login_data" //登陆数据

    val EXTRA_DATA = "extra_data" //额外数据统称

    val TITLE = "title"

    val DETAIL_DATA = "detail_data"

    val COIN_ID = "coidId"

    val CURRENCY_ID = "currencyId"

    val USER_NAME = "user_name"

    val USER_ID = "user_id"

    val UPLOADS = "uploads"

    val UPLOADS_CONSULT = "uploads/consult"

    val UPLOADS_AVATAR = "uploads/avatar"

    /**
     * Same value as UPLOADS, so feedback uploads go under the root "uploads" prefix instead of a
     * subfolder.
     */
    val UPLOADS_FEEDBACK = "uploads"

    val IS_CHAT = "isChat"

    val MSG_REPLY_USER_ID = "msg_reply_user_id"

    val MSG_REPLY_MESSAGE_ID = "msg_reply_message_id"

    /**
     * These system-message keys are the bare "id" and "type", unlike the prefixed keys around
     * them.
     */
    val MSG_SYS_ID = "id"

    val MSG_SYS_MSG_TYPE = "type"

    val MSG_VIDEO_THUMB = "msg_video_thumb"

    val MSG_VIDEO_LENGTH = "msg_video_length"

    val MSG_VIDEO_SIZE = "msg_video_size"

    val MSG_IMAGE_WIDTH = "msg_image_width"

    val MSG_IMAGE_HEIGHT = "msg_image_height"

    val MSG_IMAGE_IS_ORIGIN = "msg_image_is_origin"

    val MSG_IMAGE_SIZE = "msg_image_size"

    val MSG_LOCAL_PATH = "msg_local_path"

    val MSG_EXPIRED_AT = "msg_expired_at"

    val TOKEN = "token"

    val MSG_LOCAL_THUMB_PATH = "msg_local_thumb_path"

    val MSG_LOCATION_LATITUDE = "msg_location_latitude"

    val MSG_LOCATION_LONGITUDE = "msg_location_longitude"

    val MSG_AT_LIST = "msg_at_list"

    val MSG_FILE_NAME = "msg_file_name"

    val MSG_FILE_LENGTH = "msg_file_length"

    val MSG_LOCATION_IMGPATH = "msg_location_imgPath"

    val IS_RECALL = "isRecall"

    /**消息类型定义*/
    val TEXT = 1
    /**
     * Message-type codes run 1 to 7 with no gaps, and these ints are what gets compared.
     */
    val EMOJI = 2
    val IMAGE = 3
    val FILE = 4
    val READ = 5

    /**
     * A new message type needs an unused number, because a reused code would be read as one of
     * these types.
     */
    val RECALL = 6
    val SYSTEM = 7

}
