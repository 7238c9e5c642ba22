/*
 * Stores push notices in the SQLite table "notice" through a lazily created singleton whose
 * sqliteDB() and release() come from AAccountSQLManager, and every public method is static and
 * reaches the database through getInstance(). Rows are written from
 * ENoticeEntity.buildContentValues() and read back into ENoticeEntity by pckToObject, so both
 * sides must agree on the column names ID, date, message, level, type and status. Queries, updates
 * and deletes catch and print exceptions and hand back a fallback value (0, null, an empty list or
 * -1) instead of throwing. destory() releases the database and clears the singleton, and the next
 * call builds a fresh one.
 */
package com.torriza.nurse.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torriza.nurse.entity.push.ENoticeEntity;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class NoticeSqlManager extends AAccountSQLManager {

    /**
     * Created on first use by getInstance() and set back to null by destory().
     */
    private static NoticeSqlManager instance = null;

    /**
     * Table name used by every query, update and delete in this class.
     */
    private static String TabNew = "notice";

    // 2: important
    // 1: normal
    public static final int LEVEL_IMPORTANT = 0x2;
    public static final int LEVEL_NORMAL = 0x1;

    /**
     * Values of the status column: getUnreadNum counts rows equal to STATUE_UNREAD, and the SQL in
     * updateToRead and updateToUnRead writes the literals 1 and 0, which match these two values.
     */
    public static final int STATUE_UNREAD = 0x0;
    public static final int STATUE_READ = 0x1;

    /**
     * Builds the instance on the first call and returns the same one until destory() clears it.
     */
    private static NoticeSqlManager getInstance() {
        if (instance == null)
            instance = new NoticeSqlManager();
        return instance;
    }

    /**
     * 析构
     */
    public static void destory() {
        // The null check makes destory() a no-op when called twice or before any other use.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * EventBus tag of the post made after a successful single insert; subscribers registered for
     * this tag receive an empty string as the event.
     */
    public static final String TAG_INSERT = "notice_insert_tag";

    /**
     * 插入一条消息
     */
    public static long insert(ENoticeEntity pNotice) {
        // -1 is returned both for a null notice and when the database insert fails, so a caller
        // cannot tell the two apart.
        long id = -1;
        if (pNotice == null) {
            return id;
        }
        id = getInstance().sqliteDB().insert(TabNew, null,
                pNotice.buildContentValues());
        // Posted once the row is written, and only then. The batch insert below posts nothing.
        if (id != -1) {
            EventBus.getDefault().post("", TAG_INSERT);
        }
        return id;
    }

    /**
     * 插入一批数据
     *
     * @param list 数据对象列表
     */
    public static void insert(List<ENoticeEntity> list) {
        // A null or empty list does nothing and touches no database.
        if (list == null || list.size() == 0) {
            return;
        }

        // Each row goes in through its own insert call and its result is dropped, so one failed
        // row does not stop the rest.
        for (ENoticeEntity model : list) {
            getInstance().sqliteDB().insert(TabNew, null,
                    model.buildContentValues());
        }
    }

    /**
     * Counts every row regardless of type or status by loading them all into a cursor and reading
     * its size; 0 on an empty table or on any exception.
     */
    public static int getCount() {
        int ret = 0;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    ret = cursor.getCount();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the notices of one type, newest date first; if an exception is thrown partway, the
     * rows already read are still returned.
     */
    public static ArrayList<ENoticeEntity> getAll(int type) {
        ArrayList<ENoticeEntity> list = new ArrayList<ENoticeEntity>();
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, "type=?",
                    new String[]{type + ""}, null, null, "date DESC", null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    // The do-while is entered only when the count is above zero, where moveToFirst
                    // has placed the cursor on a real row.
                    do {
                        list.add(pckToObject(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据类型查询
     *
     * @param type 消息类型
     */
    public static ENoticeEntity queryByType(int type) {
        // There is no ORDER BY, so with several notices of this type which one comes back is left
        // to SQLite; queryLastestNotice sorts by date instead.
        ENoticeEntity ret = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, "type=?",
                    new String[]{type + ""}, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    ret = pckToObject(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same query as queryByType but sorted by date DESC, so the first row is the newest notice of
     * the type; null when there is none.
     */
    public static ENoticeEntity queryLastestNotice(int type) {
        ENoticeEntity ret = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, "type=?",
                    new String[]{type + ""}, null, null, "date DESC", null);

            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    ret = pckToObject(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取未读消息数量
     */
    public static int getUnreadNum(int type) {
        // Counts notices of the given type whose status equals STATUE_UNREAD; for example three
        // notices of type 2 with statuses 0, 1 and 0 give 2.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null,
                    "type=? and status=?",
                    new String[]{type + "", STATUE_UNREAD + ""}, null, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Same count as the typed version but across all types.
     */
    public static int getUnreadNum() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, "status=?",
                    new String[]{STATUE_UNREAD + ""}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Reads one row at the cursor's current position; the type column lands in msgtype.
     */
    private static ENoticeEntity pckToObject(Cursor cursor) {
        ENoticeEntity notice = new ENoticeEntity();
        notice.id = cursor.getInt(cursor.getColumnIndex("ID"));
        notice.date = cursor.getInt(cursor.getColumnIndex("date"));
        notice.message = cursor.getString(cursor.getColumnIndex("message"));
        notice.level = cursor.getInt(cursor.getColumnIndex("level"));
        notice.msgtype = cursor.getInt(cursor.getColumnIndex("type"));
        notice.status = cursor.getInt(cursor.getColumnIndex("status"));
        return notice;
    }

    /**
     * Updates by the ID column and returns the number of rows changed, 0 when no row has that ID,
     * and -1 for null values or an exception.
     */
    public static int update(int id, ContentValues values) {
        int ret = -1;

        if (values == null) {
            return ret;
        }

        try {
            ret = getInstance().sqliteDB().update(TabNew, values, "ID=?",
                    new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void updateToRead(int type) {
        // type is an int, so concatenating it puts only a number into the SQL; every notice of
        // that type gets status 1, the value of STATUE_READ.
        String sql = "UPDATE " + TabNew + " SET status = 1" + " WHERE type = "
                + type + "";
        try {
            getInstance().sqliteDB().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateToUnRead(int type) {
        // Mirror of updateToRead, writing 0, the value of STATUE_UNREAD, to every notice of the
        // type.
        String sql = "UPDATE " + TabNew + " SET status = 0" + " WHERE type = "
                + type + "";
        try {
            getInstance().sqliteDB().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有数据
     *
     * @return deletedRaw
     */
    public static int deleteAll() {
        int ret = -1;
        try {
            // A null where clause deletes every row and returns how many were removed.
            ret = getInstance().sqliteDB().delete(TabNew, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除指定ID的数据
     *
     * @param id 删除的id
     * @return deletedRaw
     */
    public static int deleteById(int id) {
        int ret = -1;
        // A negative id returns -1 without querying; 0 is passed through to the delete.
        if (id < 0) {
            return ret;
        }
        try {
            ret = getInstance().sqliteDB().delete(TabNew, "ID=?",
                    new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
