/*
 * Stores the current user's chat messages and conversations in greenDAO tables and keeps a
 * per-order-sn cache of message lists in memory. Outgoing messages are built by the create methods
 * and handed to a message service as a broadcast Intent carrying Gson JSON. Acknowledgments and
 * recalls later update the stored rows. init must run before any other member, because every
 * static field, including the DAOs, the Gson instance and both caches, is assigned there. Most
 * queries are scoped to the uid that SpManager reports at call time, so switching user also
 * switches which rows are seen.
 */
package com.melmetor.wanchang.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.melmetor.wanchang.APP;
import com.melmetor.wanchang.model.Conversation;
import com.melmetor.wanchang.model.ConversationDao;
import com.melmetor.wanchang.model.Emoji;
import com.melmetor.wanchang.model.Msg;
import com.melmetor.wanchang.model.MsgDao;
import com.melmetor.wanchang.model.MsgLogin;
import com.melmetor.wanchang.other.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public enum MsgUtil {
    /**
     * The single constant serves as the lock object for makeAllMessageRead and getUnReadCount, and
     * as the qualifier in the recall methods; all state is static.
     */
    INSTANCE;

    private static MsgDao dao;
    private static ConversationDao conversationDao;
    private static Gson gson;
    private static Context context;
    /**
     * Maps order sn to its Conversation row; only initAllConversation fills it, and it clears the
     * map first.
     */
    private static Map<String, Conversation> allConversation;
    /**
     * A shared list that queryAllActionSystemMsg refills in place and makeAllInviteRead walks, so
     * the query must run before marking anything read.
     */
    private static List<Msg> inviteMsgs;
    private static ThreadPoolExecutor mPoolExecutor;
    /**
     * Per-sn message lists ordered oldest first. getAllMessage and getNewAllMessage put lists
     * here, sendMessage and saveMessage append to them, and getMoreMessage prepends earlier pages.
     */
    private static ConcurrentHashMap<String, List<Msg>> allMsg;

    public static MsgDao getDao() {
        return dao;
    }

    /**
     * Until this runs every static field is null, so getDao returns null and the other methods
     * throw.
     */
    public static void init(Context context) {
        MsgUtil.context = context;
        gson = new Gson();
        dao = APP.Companion.getInstance().getDaoInstance().getMsgDao();
        conversationDao = APP.Companion.getInstance().getDaoInstance().getConversationDao();
        // 3 core threads, at most 5, idle threads kept for 1 second, and a bounded queue of 128
        // tasks.
        mPoolExecutor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<>(128));
        allMsg = new ConcurrentHashMap<>();
        allConversation = new ConcurrentHashMap<>();
        inviteMsgs = new ArrayList<>();
    }

    public static void insertMsg(Msg message) {  // 保存消息
        try {
            message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
            if (MyUtil.INSTANCE.notNull(message.getId())) { // 如果消息唯一id不为空则判断数据库存不存在，不存在就保存，存在就更新消息状态。
                // 只更新hasRead
                Msg msg = queryById(message.getId());
                // queryById only looks at the current user's rows, so a row with the same id under
                // another uid counts as missing and a new row is inserted.
                if (msg == null) {
                    message.setLocal_id(null);  // 主键设为null，让数据库自己设置
                    dao.insert(message);
                } else {
                    msg.setHasRead(message.getHasRead());
                    updateMsg(msg);
                }
            } else { // 消息的id为null
                message.setLocal_id(null);  // 主键设为null，让数据库自己设置
                // A message without an id gets one from getId, so a later acknowledgment, which
                // setOkMsg matches by Id, can find the stored row.
                message.setId(getId());
                dao.insert(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list in one transaction; unlike insertMsg it stamps no uid, does no lookup
     * by id and keeps the local ids as given.
     */
    public static void insertMsgList(List<Msg> ms) {
        try {
            //添加事务
            dao.insertInTx(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update goes by primary key, so the message must carry the local_id read from the
     * database; the uid is stamped again first.
     */
    public static void updateMsg(Msg message) {
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        dao.update(message);
    }


    /**
     * 发送消息
     *
     * @param message
     */
    public static void sendMessage(Msg message) {
        try {
            // The same action string is used by both reSendMessage overloads; setPackage keeps the
            // broadcast inside this app.
            Intent msg = new Intent("com.melmetor.wanchang.service.MessageService.SendMessageReciver");
            msg.setPackage(context.getPackageName());
            // The receiver gets the message as Gson JSON in the "data" extra, so it must parse the
            // same Msg shape.
            msg.putExtra("data", gson.toJson(message));
            context.sendBroadcast(msg);
            // The create methods set the id before this point, so the broadcast JSON and the
            // stored row carry the same id.
            message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
            // getMessages loads the sn's list from the database when it is not cached, so the
            // appended message lands after the stored history.
            getMessages(message.getSn()).add(message);
            insertMsg(message);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(context, "发送消息失败", 0).show();
        }
    }

    /**
     * 创建收到消息
     *
     * @param msgId 消息唯一id
     * @return
     */
    public static MsgLogin createReceiveMsg(String msgId) {
        // The ack's content is the acknowledged message id; setOkMsg reads the same field back as
        // the Id to match.
        MsgLogin message = new MsgLogin();
        message.setEvent("return"); //标志服务器收到，返回
        message.setContent(msgId);
        return message;
    }

    /**
     * A read receipt with empty content, built like the other create methods and neither stored
     * nor sent here.
     */
    public static Msg createReadMsg(String to) {
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setTo(to);
        message.setFrom(from);
        message.setHasRead(0);
        message.setId(getId());
        message.setContent("");
        message.setType(Constants.INSTANCE.getREAD());
        message.setTime(TimeManager.getInstance().getServiceTime());
        return message;
    }

    /**
     * 创建消息唯一id
     *
     * @return
     */
    public static String getId() {
        // The current uid followed by System.nanoTime digits: uid "42" and nanoTime 123456789 give
        // "42123456789".
        return SpManager.Companion.getInstance().getCurrentUid() + System.nanoTime();
    }

    /**
     * UPush 注册成功发送 regid
     */
    public static void sendUPushMessage(String user_id, String regid) {
        // The message goes out through reSendMessage, so it is not cached or stored; with no
        // network only its status changes.
        Msg message = new Msg();
        message.setId(getId());
        message.setFrom("");
        message.setTo("");
        message.setType(6);
        message.setHasRead(0);
        JSONObject object = new JSONObject();
        try {
            // The "type" key holds the user_id argument; if JSON building fails, content stays
            // unset but the message is still sent.
            object.put("type", user_id);
            object.put("regid", regid);
            object.put("uid", SpManager.Companion.getInstance().getCurrentUid());
            message.setContent(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute();
        reSendMessage(message);
    }

    /**
     * 保存消息
     * @param msg
     */
    public static void saveMessage(Msg msg) {
        NetUtils.hasNetwork(context);

        msg.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        // The message is appended to the cached list, then inserted with dao.insert directly, so
        // there is no lookup by id as in insertMsg and no new id is generated.
        getAllMessage(msg.getSn()).add(msg);
        dao.insert(msg);
    }

    /**
     * With no network the status 2 is set only on the passed object; the row stays as it is unless
     * the caller saves it.
     */
    public static void reSendMessage(Msg message) {
        if (!NetUtils.hasNetwork(context)) {
            message.setStatus(2);
            return;
        }
        APP.Companion.getInstance().isSocketRunning();
        Intent msg = new Intent("com.melmetor.wanchang.service.MessageService.SendMessageReciver");
        msg.setPackage(context.getPackageName());
        msg.putExtra("data", gson.toJson(message));
        context.sendBroadcast(msg);
    }

    /**
     * Takes ready-made JSON as-is and adds a boolean extra "send" set to true, which the Msg
     * overload does not set; with no network it returns without any change.
     */
    public static void reSendMessage(String message) {
        if (!NetUtils.hasNetwork(context)) {
            return;
        }
        APP.Companion.getInstance().isSocketRunning();
        Intent msg = new Intent("com.melmetor.wanchang.service.MessageService.SendMessageReciver");
        msg.setPackage(context.getPackageName());
        msg.putExtra("data", message);
        msg.putExtra("send", true);
        context.sendBroadcast(msg);
    }

    /**
     * 创建文本消息
     *
     * @param content 消息内容
     * @param to      接收人
     */
    public static Msg createTxtSendMessage(String content, String to) {
        // Like the other create methods, from is the current uid, hasRead is 0, the id is fresh
        // and the time comes from TimeManager; the message is neither stored nor sent until
        // sendMessage.
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setTo(to);
        message.setFrom(from);
        message.setHasRead(0);
        message.setId(getId());
        message.setContent(content);
        message.setType(Constants.INSTANCE.getTEXT());
        message.setTime(TimeManager.getInstance().getServiceTime());
        return message;
    }

    /**
     * The content holds cacheId; isRecall later reads a RECALL message's content as the server id
     * of the message it targets.
     */
    public static Msg createRecallMsg(String cacheId, String to) {
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setTo(to);
        message.setFrom(from);
        message.setHasRead(0);
        message.setId(getId());
        message.setContent(cacheId);
        message.setType(Constants.INSTANCE.getRECALL());
        message.setTime(TimeManager.getInstance().getServiceTime());
        return message;
    }

    /**
     * Only the emoji's name is sent, as the content.
     */
    public static Msg createEmojiSendMessage(Emoji emoji, String to) {
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setTo(to);
        message.setFrom(from);
        message.setHasRead(0);
        message.setId(getId());
        message.setContent(emoji.getName());
        message.setType(Constants.INSTANCE.getEMOJI());
        message.setTime(TimeManager.getInstance().getServiceTime());
        return message;
    }

    /**
     * 创建图片消息
     *
     * @param path    图片路径
     * @param content 消息内容
     * @param to      接收人
     * @return
     */
    public static Msg createImageSendMessage(String path, String content, String to) {
        // The local image path travels as the MSG_LOCAL_PATH attribute, separate from the content.
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setTo(to);
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setFrom(from);
        message.setHasRead(0);
        message.setId(getId());
        message.setContent(content);
        message.setType(Constants.INSTANCE.getIMAGE());
        message.setAttribute(Constants.INSTANCE.getMSG_LOCAL_PATH(), path);
        message.setTime(TimeManager.getInstance().getServiceTime());
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param path    本地路径
     * @param content 消息内容
     * @param namePath 取最后一个"/"之后的部分作为文件名
     * @param to      接收者
     * @return
     */
    public static Msg createFileSendMessage(String path, String content, String namePath, String to) {
        String from = SpManager.Companion.getInstance().getCurrentUid();
        Msg message = new Msg();
        message.setTo(to);
        message.setFrom(from);
        message.setUser_id(SpManager.Companion.getInstance().getCurrentUid());
        message.setHasRead(0);
        message.setId(getId());
        message.setContent(content);
        message.setTime(TimeManager.getInstance().getServiceTime());
        message.setType(Constants.INSTANCE.getFILE());
        // Takes the part after the last "/": "a/b/report.pdf" gives "report.pdf". With no "/",
        // lastIndexOf is -1, so the whole string is kept. A null namePath throws.
        message.setAttribute(Constants.INSTANCE.getMSG_FILE_NAME(), namePath.substring(namePath.lastIndexOf("/") + 1, namePath.length()));
        message.setAttribute(Constants.INSTANCE.getMSG_LOCAL_PATH(), path);
        return message;
    }

    /**
     * 自己是否是发送者
     *
     * @param message
     * @return
     */
    public static boolean isSender(Msg message) {
        String currentuser = SpManager.Companion.getInstance().getCurrentUid();
        // Throws if the message has no from value.
        return message.getFrom().equals(currentuser);
    }

    /**
     * 查看消息是否已读
     *
     * @param message
     * @return
     */
    public static boolean hasRead(Msg message) {
        // Only exactly 1 counts as read; 0 or any other value is unread.
        return message.getHasRead() == 1;
    }


    /**
     * 得到所有的消息
     *
     * @param sn 大订单号
     * @return
     */

    public static List<Msg> getAllMessage(String sn) {
        // Only a non-empty cached list is returned directly; a missing or empty entry triggers a
        // fresh database query on each call.
        if (allMsg.containsKey(sn) && allMsg.get(sn) != null && !allMsg.get(sn).isEmpty()) {
            return allMsg.get(sn);
        }
        QueryBuilder<Msg> qb = dao.queryBuilder();
        qb.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        qb.where(MsgDao.Properties.Sn.eq(sn));
        // The where calls are ANDed and the whereOr group is ANDed with them: current user, this
        // sn, and type 1, 2, 3 or 4.
        qb.whereOr(MsgDao.Properties.Type.eq(1), MsgDao.Properties.Type.eq(2), MsgDao.Properties.Type.eq(3)
                , MsgDao.Properties.Type.eq(4));
        // The 20 newest rows are taken, then reversed to oldest first, so the last element is the
        // newest message.
        qb.orderDesc(MsgDao.Properties.Time);
        qb.limit(20);
        List<Msg> list = null;
        try {
            list = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null)
            Collections.reverse(list);
        allMsg.put(sn, list);
        // A full page makes getMoreMessage prepend earlier pages until one comes back short. With
        // 45 matching rows: 20 here, 20 more at offset 20, then 5 at offset 40, which stops it,
        // leaving 45 in the cache.
        if (list.size() == 20) {
            // 一页已满，继续加载更早的消息
            getMoreMessage(sn);
        }
        return allMsg.get(sn);
    }

    /**
     * With no limit and type 7 added to the filter, the result replaces the cached list, so the
     * cache can then hold type 7 rows that getAllMessage would not load.
     */
    public static List<Msg> getNewAllMessage(String sn) {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        qb.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        qb.where(MsgDao.Properties.Sn.eq(sn));
        qb.whereOr(MsgDao.Properties.Type.eq(1), MsgDao.Properties.Type.eq(7)
                , MsgDao.Properties.Type.eq(2), MsgDao.Properties.Type.eq(3)
                , MsgDao.Properties.Type.eq(4));
        qb.orderDesc(MsgDao.Properties.Time);
        List<Msg> list = null;
        try {
            list = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null)
            Collections.reverse(list);
        allMsg.put(sn, list);
        return allMsg.get(sn);
    }

    /**
     * True when any message the current user sent, of type 1 to 4 and still at status 0, is at
     * least 30000 older than the server time; time 1000 against server time 31000 gives 30000 and
     * returns true.
     */
    public static boolean isNeedReConnect() {
        boolean isNeed = false;
        QueryBuilder<Msg> qb = dao.queryBuilder();
        qb.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        qb.whereOr(MsgDao.Properties.Type.eq(1), MsgDao.Properties.Type.eq(2), MsgDao.Properties.Type.eq(3), MsgDao.Properties.Type.eq(4));
        qb.where(MsgDao.Properties.Status.eq(0));
        qb.where(MsgDao.Properties.From.eq(SpManager.Companion.getInstance().getCurrentUid()));
        List<Msg> list = qb.list();
        for (Msg msg : list) {
            if (TimeManager.getInstance().getServiceTime() - msg.getTime() >= 30000) {
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    /**
     * Needs a list for jid already in allMsg, since the offset is that list's size; getAllMessage
     * puts it there before calling this.
     */
    public static List<Msg> getMoreMessage(String jid) {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        qb.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        qb.where(MsgDao.Properties.Sn.eq(jid));
        qb.whereOr(MsgDao.Properties.Type.eq(1), MsgDao.Properties.Type.eq(2), MsgDao.Properties.Type.eq(3), MsgDao.Properties.Type.eq(4));
        qb.orderDesc(MsgDao.Properties.Time);
        qb.limit(20);
        qb.offset(allMsg.get(jid).size());
        List<Msg> list = qb.list();
        Collections.reverse(list);
        // The page is reversed to oldest first and inserted at the front, keeping the whole cached
        // list ordered oldest first.
        allMsg.get(jid).addAll(0, list);
        if (list.size() == 20) getMoreMessage(jid);
        // Returns only this call's page, not the pages loaded by the recursive calls.
        return list;
    }

    /**
     * 获取自己和from的消息记录
     *
     * @param sn
     * @return
     */
    public static List<Msg> getMessages(String sn) {
        return getAllMessage(sn);
    }


    /**
     * 标记对应用户得未读消息
     *
     * @param jid
     */
    public static void makeAllMessageRead(String jid) {
        // Reloads the full list through getNewAllMessage, which also replaces the cache, then
        // marks as read each unread message addressed to the current user.
        try {
            List<Msg> chatMessages = getNewAllMessage(jid);
            // getUnReadCount takes the same lock, so a count cannot run while this loop is marking
            // messages.
            synchronized (INSTANCE) {
                for (Msg chatMessage : chatMessages) {
                    if (chatMessage.getTo().equals(SpManager.Companion.getInstance().getCurrentUid()) && chatMessage.getHasRead() == 0) {
                        chatMessage.setHasRead(1);
                        // Entities with no primary key are changed in memory only, because update
                        // needs the key.
                        if (dao.hasKey(chatMessage))
                            dao.update(chatMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记对应用户得本人的未读消息
     *
     * @param jid
     */
    public static void makeLocalMessageRead(String jid) {
        // Marks the user's own sent messages as read. It goes through insertMsg, which finds the
        // stored row by id and copies hasRead onto it. Unlike makeAllMessageRead it takes no lock.
        List<Msg> chatMessages;
        try {
            chatMessages = getNewAllMessage(jid);
            for (Msg chatMessage : chatMessages) {
                if (chatMessage.getHasRead() == 0 && chatMessage.getFrom().equals(SpManager.Companion.getInstance().getCurrentUid())) {
                    chatMessage.setHasRead(1);
                    insertMsg(chatMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 遍历内存中的消息并比较id，目前不做任何更新
     *
     * @param jid     用户from
     * @param message 要比较的消息
     */
    public static void updateInMemMsg(String jid, Msg message) {
        // Calling getAllMessage loads the sn's list into allMsg when it is not cached yet.
        List<Msg> msgs = getAllMessage(jid);
        for (Msg msg : msgs) {
            msg.getId().equals(message.getId());
        }
    }


    /**
     * Scoped to the current user; if several rows share the id, the first returned is used, and
     * null means none.
     */
    public static Msg queryById(String id) {
        QueryBuilder<Msg> builder = dao.queryBuilder();
        builder.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        builder.where(MsgDao.Properties.Id.eq(id));
        List<Msg> msgs = builder.list();
        if (msgs != null && msgs.size() > 0) {
            return msgs.get(0);
        }
        return null;
    }


    /**
     * Servermsgid is filled in by setOkMsg from the server's acknowledgment, so a message can be
     * found this way only after its ack.
     */
    public static Msg queryByServerId(String id) {
        QueryBuilder<Msg> builder = dao.queryBuilder();
        builder.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()));
        builder.where(MsgDao.Properties.Servermsgid.eq(id));
        List<Msg> msgs = builder.list();
        if (msgs != null && msgs.size() > 0) {
            return msgs.get(0);
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////////////以下为conversation的操作/////////////

    /**
     * 更新conversation，如果存在则更新状态
     *
     * @param conversation
     */
    public static void updateConvetsation(Conversation conversation) {
        // The uid is stamped on the passed object, but only its status is copied to the stored
        // row; when no row matches, or notNull rejects the sn, nothing is written.
        try {
            conversation.setUId(SpManager.Companion.getInstance().getCurrentUid());
            if (MyUtil.INSTANCE.notNull(conversation.getOrder_sn())) {
                Conversation cur = queryConversationBySn(conversation.getOrder_sn());
                if (cur != null) {
                    LogUtil.e("tag",cur.toString());
                    cur.setStatus(conversation.getStatus());
                    conversationDao.update(cur);
                    LogUtil.e("tag",cur.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据sn查找对应的conversation
     *
     * @param sn
     * @return
     */
    public static Conversation queryConversationBySn(String sn) {
        // The first of the current user's conversations with this order sn, or null.
        QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
        builder.where(ConversationDao.Properties.UId.eq(SpManager.Companion.getInstance().getCurrentUid()));
        builder.where(ConversationDao.Properties.Order_sn.eq(sn));
        List<Conversation> conversations = builder.list();
        if (conversations != null && conversations.size() > 0) {
            return conversations.get(0);
        }
        return null;
    }

    /**
     * 对应用户的所有conversation
     */
    public static void initAllConversation() {
        // Rebuilds the map from the database and also clears allMsg, so every message list is
        // reloaded from the database on its next access.
        QueryBuilder<Conversation> builder = conversationDao.queryBuilder();
        builder.where(ConversationDao.Properties.UId.eq(SpManager.Companion.getInstance().getCurrentUid()));
        List<Conversation> conversations = builder.list();
        allConversation.clear();
        allMsg.clear();
        for (Conversation con : conversations) {
            allConversation.put(con.getOrder_sn(), con);
        }
    }

    /**
     * 获取会话里面所有消息
     *
     * @param conversation
     */
    public static List<Msg> getMsgInConversation(Conversation conversation) {
        // Reads the cache only; returns null when no list for this sn has been loaded.
        return allMsg.get(conversation.getOrder_sn());
    }

    /**
     * 获取conversation中未读的消息数量
     *
     * @param conversation
     * @return
     */
    public static int getUnReadCount(Conversation conversation) {

        // Counts messages not sent by the current user whose hasRead is 0: incoming unread,
        // incoming read and own unread give 1.
        synchronized (INSTANCE) {
            int unreadCount = 0;
            try {
                List<Msg> msgs = getAllMessage(conversation.getOrder_sn());
                if (msgs == null) return 0;
                for (Msg msg : msgs) {
                    if (!msg.getFrom().equals(SpManager.Companion.getInstance().getCurrentUid()) && msg.getHasRead() == 0)
                        unreadCount++;
                }
                return unreadCount;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 得到某个会话的上一条消息
     *
     * @param conversation
     * @return
     */
    public static Msg getLastMsg(Conversation conversation) {
        try {
            List<Msg> messages = getMessages(conversation.getOrder_sn());
            // The cached list is ordered oldest first, so its last element is the newest message.
            if (messages == null || messages.isEmpty()) return null;
            return messages.get(messages.size() - 1);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Msg> queryAllActionSystemMsg() {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        WhereCondition type1 = MsgDao.Properties.Type.eq(Constants.INSTANCE.getSYSTEM());
        WhereCondition type2 = MsgDao.Properties.Type.eq("action");
        // Not filtered by sn, so invites from every conversation of the current user are returned.
        List<Msg> list = qb.where(MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid()))
                .whereOr(type1, type2).list();
        inviteMsgs.clear();
        inviteMsgs.addAll(list);
        // The shared list itself is returned, so callers holding it see the contents change when
        // this runs again.
        return inviteMsgs;
    }

    /**
     * Only the messages from the last queryAllActionSystemMsg call are marked; rows stored since
     * then stay unread.
     */
    public static void makeAllInviteRead() {
        for (Msg msg : inviteMsgs) {
            if (msg.getHasRead() == 0) {
                msg.setHasRead(1);
                dao.update(msg);
            }
        }
    }

    /**
     * Deletes by key from the database only; inviteMsgs and the message caches keep the object.
     */
    public static void deleteInvite(Msg invite) {
        try {
            dao.delete(invite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers every message type the current user sent that is still at status 0.
     */
    public static void reSendAllNoSendMessage() {
        WhereCondition id = MsgDao.Properties.User_id.eq(SpManager.Companion.getInstance().getCurrentUid());
        WhereCondition from = MsgDao.Properties.From.eq(SpManager.Companion.getInstance().getCurrentUid());
        WhereCondition status = MsgDao.Properties.Status.eq(0);
        QueryBuilder<Msg> qb = dao.queryBuilder().where(id)
                .where(from)
                .where(status);
        List<Msg> msgs = qb.list();
        for (Msg msg : msgs) {
            if (MyUtil.INSTANCE.notNull(msg.getContent())) {
                // Messages with content are broadcast again; offline, reSendMessage only sets
                // status 2 in memory, so the row keeps status 0.
                reSendMessage(msg);
            } else {
                // Messages that notNull rejects for their content are not sent; they get status 2,
                // which is saved.
                msg.setStatus(2);
                updateMsg(msg);
            }
        }
    }

    /**
     * Matches the acknowledged id against Id for any user, sets status 1, and for a "return" event
     * with an attribute stores it as servermsgid, which queryByServerId and isRecall look up
     * later.
     */
    public static void setOkMsg(MsgLogin msgLogin) {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        WhereCondition content = MsgDao.Properties.Id.eq(msgLogin.getContent());
        List<Msg> list = qb.where(content).list();
        if (list == null || list.isEmpty()) return;
        Msg msg = list.get(0);
        msg.setStatus(1);
        if ("return".equals(msgLogin.getEvent()) && msgLogin.getAttribute() != null) {
            msg.setServermsgid(msgLogin.getAttribute());
        }
        dao.update(msg);
    }

    public static void setFailureMsg(String localId) {
    }

    /**
     * content is the local id of a stored message; if that message is a RECALL, its content is
     * taken as the server id of the recalled message, which gets IS_RECALL set to 1 and is saved.
     */
    public static void isRecall(@Nullable String content) {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        WhereCondition id = MsgDao.Properties.Id.eq(content);
        List<Msg> list = qb.where(id).list();
        if (list == null || list.isEmpty()) return;
        Msg msg = list.get(0);
        if (msg.getType() == Constants.INSTANCE.getRECALL()) {
            String jsonContent = msg.getContent();
            Msg recalled = INSTANCE.queryByServerId(jsonContent);
            if (recalled == null) return;
            recalled.setAttribute(Constants.INSTANCE.getIS_RECALL(), 1);
            recalled.setAttribute();
            INSTANCE.updateInMemMsg(recalled.getSn(), recalled);
            INSTANCE.updateMsg(recalled);
        }
    }

    /**
     * Every row whose Id equals content is marked recalled, for any user, without going through a
     * RECALL message as isRecall does.
     */
    public static void receiveIsRecall(@Nullable String content) {
        QueryBuilder<Msg> qb = dao.queryBuilder();
        WhereCondition id = MsgDao.Properties.Id.eq(content);
        List<Msg> list = qb.where(id).list();
        if (list == null || list.isEmpty()) return;
        for (Msg msg : list) {
            msg.setAttribute(Constants.INSTANCE.getIS_RECALL(), 1);
            msg.setAttribute();
            INSTANCE.updateInMemMsg(msg.getSn(), msg);
            INSTANCE.updateMsg(msg);
        }

    }
}
