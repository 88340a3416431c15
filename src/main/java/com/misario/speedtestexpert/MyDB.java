/*
 * Wraps a private SQLite database, opened under the name tbdb, with two tables: table_history, one
 * row per speed test, and setting, holding user preferences. The constructor creates any missing
 * tables, adds columns that older tables lack and seeds a default setting row, so the other
 * methods can assume both tables and their columns exist. Each reader runs a query, copies cursor
 * rows into Hashtables, strings or arrays, and closes the cursor before returning. decode1 is a
 * character substitution that BGTaskGeneral applies to downloaded configuration text.
 */
package com.misario.speedtestexpert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class MyDB {

    public static final String CONTACTS_TABLE_NAME = "common";
    public static final String CONTACTS_COLUMN_CITY = "stats";
    public static final String CONTACTS_COLUMN_EMAIL = "cred";
    public static final String CONTACTS_COLUMN_NAME = "email";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_STREET = "cid";
    public static final String CONTACTS_COLUMN_PHONE = "ts";
    public static final String DATABASE_NAME = "tbdb.db";
    private HashMap hp;

    private SQLiteDatabase db;
    private Context context;

    public MyDB(Context context) {
        this.context = context;

        if (this.db==null) {
            this.db = context.openOrCreateDatabase("tbdb", context.MODE_PRIVATE, null);
        }

        // ts defaults to SQLite's CURRENT_TIMESTAMP, UTC text such as 2000-01-01 12:00:00, so
        // inserts need not supply it.
        db.execSQL("create table if not exists table_history (id integer primary key AUTOINCREMENT,ping text,download text,upload text,network_type text,down_graph text,up_graph text, public_ip text,ts TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
        db.execSQL("create table if not exists setting (id integer primary key AUTOINCREMENT,speed_unit text,rate_count text,is_rated text);");

        // SQLite has no ADD COLUMN IF NOT EXISTS, so the ALTER is tried and the duplicate-column
        // error caught. The backfill update runs only when the ALTER succeeded. On a fresh install
        // CREATE already made the column, the ALTER fails and the column stays NULL.
        try {
            doQuery("ALTER TABLE setting ADD COLUMN rate_count TEXT");
            doQuery("update setting set rate_count='0'");
        } catch (Exception e) {
            // do nothing if already exists
        }

        try {
            doQuery("ALTER TABLE setting ADD COLUMN is_rated TEXT");
            doQuery("update setting set is_rated='0'");
        } catch (Exception e) {
            // do nothing if already exists
        }
		
		// Add the column to tables created without it
		try {
            doQuery("ALTER TABLE table_history ADD COLUMN public_ip TEXT");
            doQuery("update table_history set public_ip=''");
        } catch (Exception e) {
            // do nothing if already exists
        }

        // Insert the default setting row when the table is empty
        Cursor u_res = db.rawQuery("SELECT * FROM setting", null);
        // The seed row sets only id 1 and speed_unit Mbps, leaving rate_count and is_rated NULL.
        if (u_res.getCount()==0) {
            db.execSQL("INSERT INTO setting (id,speed_unit) VALUES('1','Mbps');");
        }
        u_res.close();
    }

    /**
     * Exceptions from execSQL propagate to the caller, which the constructor's try-and-ignore
     * migrations rely on.
     */
    public void doQuery(String sql) {
        db.execSQL(sql);
    }

    
    public void update(String query) {
        db.execSQL(query);
    }
	
	/**
	 * There is no WHERE clause, so every history row gets the value. The value is bound as a
	 * parameter, while the column name is concatenated into the SQL.
	 */
	public void setData(String fieldName,String fieldVal) {
		db.execSQL("update table_history set "+fieldName+"=?", new Object[]{fieldVal});
	}
	
	/**
	 * Reads from the first row the query yields, or returns "" on an empty table. An unknown
	 * fieldName gives index -1, and getString then throws.
	 */
	public String getData(String fieldName) {
        Cursor cur = db.rawQuery("select * from table_history", null);
		String retStr = "";
		
        if (cur.moveToFirst()) {
			retStr = cur.getString(cur.getColumnIndex(fieldName));
		}
		
		cur.close();
		
		return retStr;
		
	}

    /**
     * Returns one Hashtable per setting row holding the requested columns. Hashtable rejects null
     * values, so a null column, such as rate_count on a fresh install, is stored as "".
     */
    public Object[] getColumns2(String... columns) {

        String tableName = "setting";

        Cursor data = db.rawQuery("select * from " + tableName, null);
        // The array is sized from the row count, so an empty table yields a zero-length array.
        Object[] rows = new Object[data.getCount()];

        if (data.moveToFirst()) {

            int index = 0;

            do {
                Hashtable<String, String> rowMap = new Hashtable<>();

                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    String value = data.getString(data.getColumnIndex(column));
                    rowMap.put(column, value == null ? "" : value);
                }

                rows[index] = rowMap;
                index++;

            } while (data.moveToNext());
        }

        data.close();

        return rows;
    }

    /**
     * Reads any table. An unknown column makes getString throw, and a NULL value makes
     * Hashtable.put throw NullPointerException. The catch stores "" in both cases.
     */
    public Object[] getColumns3(String tableName, String... columns) {
        Cursor data = db.rawQuery("select * from " + tableName + " ", null);
        Object[] rows = new Object[data.getCount()];

        if (data.moveToFirst()) {

            int index = 0;

            do {
                Hashtable<String, String> rowMap = new Hashtable<>();

                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    try {
                        String value = data.getString(data.getColumnIndex(column));
                        rowMap.put(column, value);
                    } catch (Exception e1) {
                        rowMap.put(column, "");
                    }
                }


                rows[index] = rowMap;
                index++;

            } while (data.moveToNext());
        }

        data.close();

        return rows;
    }

    
    /**
     * Returns history rows newest first, each as its values joined with trailing commas. For
     * example, ping 12 and download 45.3 give "12,45.3,". A NULL value appears as the text null.
     */
    public String[] getColumns(String... columns) {

        String tableName = "table_history";

        Cursor data = db.rawQuery("select * from " + tableName + " order by id desc", null);
        String[] rows = new String[data.getCount()];

        if (data.moveToFirst()) {

            int index = 0;

            do {
                String value = "";
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    value += data.getString(data.getColumnIndex(column)) + ",";
                }
                rows[index] = value;
                index++;

            } while (data.moveToNext());
        }

        data.close();

        return rows;
    }

    /**
     * Returns up to the 20 newest rows with every column. Hashtable.put throws on null, so any
     * NULL column in these rows makes the call fail.
     */
    public Object[] getResults() {

        String tableName = "table_history";

        Cursor data = db.rawQuery("select * from " + tableName + " order by id desc limit 20", null);
        Object[] rows = new Object[data.getCount()];

        if (data.moveToFirst()) {

            int index = 0;

            do {
                Hashtable<String, String> rowMap = new Hashtable<>();

                for (int i = 0; i < data.getColumnCount(); i++) {
                    String value = data.getString(i);
                    rowMap.put(data.getColumnName(i), value);
                }

                rows[index] = rowMap;

                index++;

            } while (data.moveToNext());
        }

        data.close();

        return rows;
    }


    /**
     * Returns history newest first as a JSON array built by concatenation. Two rows give
     * [{...},{...}] and an empty table gives [], because the comma trim happens only when a row
     * exists.
     */
    public String getJSON() {

        String tableName = "table_history";

        Cursor data = db.rawQuery("select * from " + tableName + " order by id desc", null);
        String rows = "[";

        if (data.moveToFirst()) {

            String value = "";

            do {
                value = "{" +
                        "\"ping\":\"" + data.getString(data.getColumnIndex("ping")) + "\"," +
                        "\"down\":\"" + data.getString(data.getColumnIndex("download")) + "\"," +
                        "\"up\":\"" + data.getString(data.getColumnIndex("upload")) + "\"," +
                        "\"type\":\"" + data.getString(data.getColumnIndex("network_type")) + "\"," +
                        "\"ts\":\"" + data.getString(data.getColumnIndex("ts")) + "\"" +
                        "}";
                rows += value + ",";

            } while (data.moveToNext());

            // drop the trailing comma
            rows = rows.substring(0, rows.length() - 1);

        }

        rows = rows + "]";

        data.close();

        return rows;
    }

    
    /**
     * Returns values from the newest row. On an empty table the result still has columns.length
     * entries, all null.
     */
    public String[] getLastRow(String... columns) {

        String tableName = "table_history";

        String[] rows = new String[columns.length];

        Cursor data = db.rawQuery("select * from " + tableName + " order by id desc limit 1", null);

        if (data.moveToFirst()) {
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                rows[i] = data.getString(data.getColumnIndex(column));
            }
        }

        data.close();

        return rows;
    }

    /**
     * Formats local device time, whereas the ts column default is UTC.
     */
    public String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    // Substitutes each character found in preKey with the character at the same position in postKey
    public String decode1(String msg) {
        String preMsg = msg;
        String postMsg = "";

        String preKey = "Q#)[W}m VlFaboB,yzHn&x:pvNMieESK<LYJ$?;'tUgsZ.X(D/Ofd%A^I>rC@Pk{Guh!cRwq]*jT";
        String postKey = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*(){}[]:;',./?<> ";

        // Each character is found by a linear scan of preKey, and the first match picks the
        // postKey character at the same index. A character absent from preKey is copied unchanged.
        // postKey must be at least as long as preKey, or substring throws. An empty msg returns
        // "".
        int pos = 0;
        while (pos < preMsg.length()) {
            String emkey = preMsg.substring(pos, pos + 1);
            String fdkey = emkey;
            for (int ii = 0; ii < preKey.length(); ii++) {
                if (emkey.equals(preKey.substring(ii, ii + 1))) {
                    fdkey = postKey.substring(ii, ii + 1);
                    break;
                }
            }
            postMsg += fdkey;
            pos++;
        }
        return postMsg;
    }
}
