/*
 * Maps Conversation objects to the CONVERSATION table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into a prepared statement, and readEntity fills
 * one from a cursor row. Columns 0 to 10 must appear in the same order in Properties, createTable,
 * bindValues and readEntity. order_sn is a text primary key, so the key is the entity's own value,
 * not a SQLite row id.
 */
package com.melmetor.wanchang.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import static com.melmetor.wanchang.model.MsgDao.bindString;
import static com.melmetor.wanchang.model.MsgDao.readString;

/** DAO for table "CONVERSATION", in the shape greenDAO's generator gives; order_sn is the key. */
public class ConversationDao extends AbstractDao<Conversation, String> {

    public static final String TABLENAME = "CONVERSATION";

    /** Properties of entity Conversation, for query building. */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must equal the cursor offset used in
         * readEntity; the true flag marks this column as the primary key.
         */
        public final static Property Order_sn = new Property(0, String.class, "order_sn", true, "ORDER_SN");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property UId = new Property(2, String.class, "uId", false, "U_ID");
        public final static Property Amount = new Property(3, String.class, "amount", false, "AMOUNT");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Created_at = new Property(5, String.class, "created_at", false, "CREATED_AT");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Product_title = new Property(8, String.class, "product_title", false, "PRODUCT_TITLE");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        /**
         * Declared as int.class, so its column is NOT NULL and it is read with getInt, unlike the
         * String columns.
         */
        public final static Property UnReadCount = new Property(10, int.class, "unReadCount", false, "UN_READ_COUNT");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists; with false,
        // the statement fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"ORDER_SN\" TEXT PRIMARY KEY NOT NULL ," + // 0: order_sn
                "\"ID\" TEXT," + // 1: id
                "\"U_ID\" TEXT," + // 2: uId
                "\"AMOUNT\" TEXT," + // 3: amount
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"CREATED_AT\" TEXT," + // 5: created_at
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"NAME\" TEXT," + // 7: name
                "\"PRODUCT_TITLE\" TEXT," + // 8: product_title
                "\"STATUS\" TEXT," + // 9: status
                "\"UN_READ_COUNT\" INTEGER NOT NULL );"); // 10: unReadCount
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Cleared first so that no value from an entity bound earlier on a reused statement
        // remains.
        stmt.clearBindings();
        // Bind indexes are 1-based while cursor offsets are 0-based, so column 0 (ORDER_SN) binds
        // at index 1 and column 10 binds at index 11.
        bindString(stmt, 1, entity.getOrder_sn());
        bindString(stmt, 2, entity.getId());
        bindString(stmt, 3, entity.getUId());
        bindString(stmt, 4, entity.getAmount());
        bindString(stmt, 5, entity.getAvatar());
        bindString(stmt, 6, entity.getCreated_at());
        bindString(stmt, 7, entity.getDescription());
        bindString(stmt, 8, entity.getName());
        bindString(stmt, 9, entity.getProduct_title());
        bindString(stmt, 10, entity.getStatus());
        // Bound as a long to match the INTEGER column; an int always fits.
        stmt.bindLong(11, entity.getUnReadCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Wraps the raw Android statement so both overloads share one set of binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, hence offset + 0.
        return readString(cursor, offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        Conversation entity = new Conversation();
        // The offset lets an entity start partway through a row: with offset 11 the key comes from
        // column 11 and unReadCount from column 21.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setOrder_sn(readString(cursor, offset + 0));
        entity.setId(readString(cursor, offset + 1));
        entity.setUId(readString(cursor, offset + 2));
        entity.setAmount(readString(cursor, offset + 3));
        entity.setAvatar(readString(cursor, offset + 4));
        entity.setCreated_at(readString(cursor, offset + 5));
        entity.setDescription(readString(cursor, offset + 6));
        entity.setName(readString(cursor, offset + 7));
        entity.setProduct_title(readString(cursor, offset + 8));
        entity.setStatus(readString(cursor, offset + 9));
        entity.setUnReadCount(cursor.getInt(offset + 10));
    }

    @Override
    protected final String updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is ignored because the key is the text order_sn the caller set, not an SQLite row
        // id.
        return entity.getOrder_sn();
    }

    @Override
    public String getKey(Conversation entity) {
        // Returns null for a null entity; hasKey below calls the getter directly and so needs a
        // non-null entity.
        return entity != null ? entity.getOrder_sn() : null;
    }

    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getOrder_sn() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on stored conversations.
        return true;
    }
}
