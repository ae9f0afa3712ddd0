/*
 * Builds one DAO of each kind for a session, each with its own identity scope, and registers them
 * by entity class so that generic session calls find the right DAO.
 */
package com.melmetor.wanchang.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Holds the DAOs of one session (one identity scope), in the shape greenDAO's generator gives. */
public class DaoSession extends AbstractDaoSession {
    private final ConversationDao conversationDao;
    private final MsgDao msgDao;
    private final UserInputContentDao userInputContentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Passing this session lets each DAO reach the session it belongs to.
        conversationDao = new ConversationDao(config(daoConfigMap, ConversationDao.class, type), this);
        msgDao = new MsgDao(config(daoConfigMap, MsgDao.class, type), this);
        userInputContentDao = new UserInputContentDao(config(daoConfigMap, UserInputContentDao.class, type), this);
        registerDao(Conversation.class, conversationDao);
        registerDao(Msg.class, msgDao);
        registerDao(UserInputContent.class, userInputContentDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<?> dao,
            IdentityScopeType type) {
        // Cloned so each session gets a separate identity scope instead of sharing the master's
        // config. map.get returns null for a DAO class never registered in DaoMaster, which makes
        // the clone call throw.
        DaoConfig config = map.get(dao).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ConversationDao getConversationDao() { return conversationDao; }
    public MsgDao getMsgDao() { return msgDao; }
    public UserInputContentDao getUserInputContentDao() { return userInputContentDao; }
}
