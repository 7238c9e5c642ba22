/*
 * Keeps orders in the SQLite table "order_new" through a lazily created singleton, with sqliteDB()
 * and release() inherited from AAccountSQLManager. Orders go in through
 * EOrderAction.buildContentValues() and come back through pckToObject, which maps the columns ID,
 * hospital_id, orderid, orderdate, appoint_date, pckid, pckname and username onto the entity.
 * Reads sort by orderdate: getAll returns newest first, while queryOldestOrder and
 * queryTimeoutOrders take oldest first, and queryTimeoutOrders relies on that order to stop early.
 * Queries, updates and deletes catch and print exceptions and leave a fallback result; destory()
 * drops the instance so the next call opens a new one.
 */
package com.torriza.nurse.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torriza.nurse.entity.EOrderAction;

import java.util.ArrayList;
import java.util.List;

public class OrderSqlManager extends AAccountSQLManager {

    /**
     * Created on first use by getInstance() and cleared by destory().
     */
    private static OrderSqlManager instance = null;

    /**
     * Table name used by every statement in this class.
     */
    private static String TabNew = "order_new";

    /**
     * Status values; updateToRead writes the literal 1, matching STATUE_READ.
     */
    public static final int STATUE_UNREAD = 0x0;
    public static final int STATUE_READ = 0x1;

    /**
     * Returns the shared instance, building it on the first call after start or after destory().
     */
    private static OrderSqlManager getInstance() {
        if (instance == null)
            instance = new OrderSqlManager();
        return instance;
    }

    /**
     * 析构
     */
    public static void destory() {
        // The null check makes repeated or early calls to destory() do nothing.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * 插入一条订单
     */
    public static long insert(EOrderAction pOrder) {
        long id = -1;

        // Rejects a null order and any orderid of 0 or below; -1 is also returned when the
        // database insert itself fails.
        if (pOrder == null || pOrder.orderid <= 0) {
            return id;
        }

        id = getInstance().sqliteDB().insert(TabNew, null,
                pOrder.buildContentValues());
        return id;
    }

    /**
     * 插入一批数据
     *
     * @param list 数据对象列表
     */
    public static void insert(List<EOrderAction> list) {
        // Unlike the single insert, orderid is not checked here, and each insert result is
        // ignored.
        if (list == null || list.size() == 0) {
            return;
        }

        for (EOrderAction model : list) {
            getInstance().sqliteDB().insert(TabNew, null,
                    model.buildContentValues());
        }
    }

    /**
     * Returns every order, newest orderdate first; an empty list when the table is empty or the
     * query throws.
     */
    public static ArrayList<EOrderAction> getAll() {
        ArrayList<EOrderAction> list = new ArrayList<EOrderAction>();
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, "orderdate DESC", null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        EOrderAction order = pckToObject(cursor);
                        list.add(order);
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
     * Returns true not only for an empty table but also when the query throws or yields no cursor,
     * so a failure reads as empty.
     */
    public static boolean isEmpty() {
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The assignment inside the condition keeps the row count for the early return; 0 comes back
     * for an empty table or any failure.
     */
    public static int getNumbers() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if ((count = cursor.getCount()) > 0) {
                    cursor.close();
                    return count;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据订单号查询
     *
     * @param orderid 订单号
     */
    public static EOrderAction queryById(long orderid) {
        // Matches the orderid column, not the ID key used by update and deleteById, and returns
        // the first matching row or null.
        EOrderAction ret = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, "orderid=?",
                    new String[]{orderid + ""}, null, null, null, null);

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
     * Sorting by orderdate ASC puts the oldest order first; null when the table is empty.
     */
    public static EOrderAction queryOldestOrder() {
        EOrderAction ret = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, "orderdate ASC", null);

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
     * Walks orders oldest first and collects each one at least 600 seconds older than the shifted
     * clock. Example: with the clock at 1,000,000 s the shifted time is 1,028,800; an order with
     * otime 1,028,100 differs by 700 and is added, and one with otime 1,028,300 differs by 500 and
     * ends the loop.
     */
    public static ArrayList<EOrderAction> queryTimeoutOrders() {
        ArrayList<EOrderAction> ret = new ArrayList<EOrderAction>();
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query(TabNew, null, null, null,
                    null, null, "orderdate ASC", null);

            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        EOrderAction order = OrderSqlManager
                                .pckToObject(cursor);
                        if (order != null) {
                            // current time in seconds, shifted by 8 hours
                            long time = System.currentTimeMillis() / 1000
                                    + 8 * 3600;
                            // orders are sorted oldest first, so stop at the first one younger than 10 minutes
                            if (time - order.otime >= 600) {
                                ret.add(order);
                            } else {
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * otime is read from orderdate, and queryTimeoutOrders compares it against a clock in seconds;
     * btime comes from appoint_date.
     */
    private static EOrderAction pckToObject(Cursor cursor) {
        EOrderAction order = new EOrderAction();
        order.id = cursor.getInt(cursor.getColumnIndex("ID"));
        order.hospital = cursor.getInt(cursor.getColumnIndex("hospital_id"));
        order.orderid = cursor.getLong(cursor.getColumnIndex("orderid"));
        order.otime = cursor.getLong(cursor.getColumnIndex("orderdate"));
        order.btime = cursor.getLong(cursor.getColumnIndex("appoint_date"));

        order.mealId = cursor.getInt(cursor.getColumnIndex("pckid"));
        order.mealName = cursor.getString(cursor.getColumnIndex("pckname"));
        order.name = cursor.getString(cursor.getColumnIndex("username"));
        return order;
    }

    /**
     * Updates by the ID column and returns the rows changed, 0 when no row matches, or -1 for null
     * values or an exception.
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

    public static void updateToRead() {
        // With no WHERE clause this marks every order in the table with status 1.
        String sql = "UPDATE " + TabNew + " SET status = 1";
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
            // A null where clause deletes every row and returns the number removed.
            ret = getInstance().sqliteDB().delete(TabNew, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除指定订单号的数据
     *
     * @param orderid 删除的订单号
     * @return deletedRaw
     */
    public static int deleteByOrderId(long orderid) {
        // No guard on orderid; returns the rows removed, 0 when none match, or -1 on an exception.
        int ret = -1;

        try {
            ret = getInstance().sqliteDB().delete(TabNew, "orderid=?",
                    new String[]{orderid + ""});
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
