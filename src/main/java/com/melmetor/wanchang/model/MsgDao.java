/*
 * Maps Msg to the MSG SQLite table through greenDAO's AbstractDao, keyed by the autoincrement
 * LOCAL_ID. Properties, createTable, bindValues and readEntity all use one column order, 0 to 12,
 * and bind positions are that index plus one, so a new column must go in the same place in all
 * four. On insert a null local_id lets SQLite pick the row id, which updateKeyAfterInsert writes
 * back into the entity so later updates and deletes find the row. The static bindString and
 * readString helpers turn Java null into SQL NULL and back, and UserInputContentDao reuses them.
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

/** DAO for table "MSG", in the shape greenDAO's generator gives. */
public class MsgDao extends AbstractDao<Msg, Long> {

    public static final String TABLENAME = "MSG";

    /** Properties of entity Msg, for query building. */
    public static class Properties {
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Sn = new Property(3, String.class, "sn", false, "SN");
        /**
         * FROM and TO are SQL keywords, so the column names must stay double-quoted in the DDL and
         * in any query text.
         */
        public final static Property From = new Property(4, String.class, "from", false, "FROM");
        public final static Property To = new Property(5, String.class, "to", false, "TO");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
        public final static Property Attribute = new Property(9, String.class, "attribute", false, "ATTRIBUTE");
        public final static Property HasRead = new Property(10, int.class, "hasRead", false, "HAS_READ");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property Servermsgid = new Property(12, String.class, "servermsgid", false, "SERVERMSGID");
    }

    public MsgDao(DaoConfig config) {
        super(config);
    }

    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false a
        // second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MSG\" (" + //
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"ID\" TEXT," + // 1: id
                "\"USER_ID\" TEXT," + // 2: user_id
                "\"SN\" TEXT," + // 3: sn
                "\"FROM\" TEXT," + // 4: from
                "\"TO\" TEXT," + // 5: to
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"CONTENT\" TEXT," + // 7: content
                "\"TIME\" INTEGER NOT NULL ," + // 8: time
                "\"ATTRIBUTE\" TEXT," + // 9: attribute
                "\"HAS_READ\" INTEGER NOT NULL ," + // 10: hasRead
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"SERVERMSGID\" TEXT);"); // 12: servermsgid
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Msg entity) {
        // Bindings persist on a reused statement, so clearing first is what leaves skipped values
        // as NULL instead of the previous entity's values.
        stmt.clearBindings();
        Long local_id = entity.getLocal_id();
        // Left unbound when null, so the insert sends NULL and SQLite assigns the next row id.
        if (local_id != null) stmt.bindLong(1, local_id);
        bindString(stmt, 2, entity.getId());
        bindString(stmt, 3, entity.getUser_id());
        bindString(stmt, 4, entity.getSn());
        bindString(stmt, 5, entity.getFrom());
        bindString(stmt, 6, entity.getTo());
        stmt.bindLong(7, entity.getType());
        bindString(stmt, 8, entity.getContent());
        stmt.bindLong(9, entity.getTime());
        // Stores the attribute text as last set; keyed changes made in Msg are included only after
        // its setAttribute() flush.
        bindString(stmt, 10, entity.getAttribute());
        stmt.bindLong(11, entity.getHasRead());
        stmt.bindLong(12, entity.getStatus());
        bindString(stmt, 13, entity.getServermsgid());
    }

    /**
     * Package-private and static so UserInputContentDao can reuse it; a null value is simply not
     * bound.
     */
    static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) stmt.bindString(index, value);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Msg entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, 0 for a plain query; a
        // NULL key comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        Msg entity = new Msg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        // Same order as bindValues; e.g. with offset 5 the type is read from column 11 and
        // servermsgid from column 17.
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(readString(cursor, offset + 1));
        entity.setUser_id(readString(cursor, offset + 2));
        entity.setSn(readString(cursor, offset + 3));
        entity.setFrom(readString(cursor, offset + 4));
        entity.setTo(readString(cursor, offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setContent(readString(cursor, offset + 7));
        entity.setTime(cursor.getLong(offset + 8));
        // Going through setAttribute(String) also resets Msg's cached parse, so a reused entity
        // does not keep stale attribute values.
        entity.setAttribute(readString(cursor, offset + 9));
        entity.setHasRead(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setServermsgid(readString(cursor, offset + 12));
    }

    static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(Msg entity, long rowId) {
        // Writes the row id back so a later update or delete of this same object targets the
        // inserted row.
        entity.setLocal_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Msg entity) {
        return entity != null ? entity.getLocal_id() : null;
    }

    @Override
    public boolean hasKey(Msg entity) {
        return entity.getLocal_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
