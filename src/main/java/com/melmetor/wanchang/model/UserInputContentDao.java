/*
 * Maps UserInputContent to the USER_INPUT_CONTENT table through greenDAO's AbstractDao, keyed by
 * the caller-supplied id string rather than a row id. Properties, createTable, bindValues and
 * readEntity share one column order, 0 to 3, with bind positions one higher. Binding and reading
 * reuse MsgDao's static bindString and readString, so null fields become SQL NULL and come back as
 * null, and a change to those helpers affects both tables.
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

/** DAO for table "USER_INPUT_CONTENT", in the shape greenDAO's generator gives. */
public class UserInputContentDao extends AbstractDao<UserInputContent, String> {

    public static final String TABLENAME = "USER_INPUT_CONTENT";

    /** Properties of entity UserInputContent, for query building. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Files = new Property(3, String.class, "files", false, "FILES");
    }

    public UserInputContentDao(DaoConfig config) {
        super(config);
    }

    public UserInputContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INPUT_CONTENT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"IMAGE\" TEXT," + // 2: image
                "\"FILES\" TEXT);"); // 3: files
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INPUT_CONTENT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInputContent entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's values into
        // positions left unbound.
        stmt.clearBindings();
        bindString(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getContent());
        bindString(stmt, 3, entity.getImage());
        bindString(stmt, 4, entity.getFiles());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInputContent entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null if the key column is NULL, though the NOT NULL schema keeps that from
        // happening for rows stored in this table.
        return readString(cursor, offset + 0);
    }

    @Override
    public UserInputContent readEntity(Cursor cursor, int offset) {
        UserInputContent entity = new UserInputContent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInputContent entity, int offset) {
        // offset is the first column of this entity in the cursor; e.g. with offset 2, files comes
        // from column 5.
        entity.setId(readString(cursor, offset + 0));
        entity.setContent(readString(cursor, offset + 1));
        entity.setImage(readString(cursor, offset + 2));
        entity.setFiles(readString(cursor, offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(UserInputContent entity, long rowId) {
        // The SQLite row id is ignored because the key is the id the caller set; the entity is not
        // changed.
        return entity.getId();
    }

    @Override
    public String getKey(UserInputContent entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserInputContent entity) {
        // A null id means the entity has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
