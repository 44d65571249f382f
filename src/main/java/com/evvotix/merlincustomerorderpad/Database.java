/*
 * Stores the order pad's local data in SQLite: connection profiles, one settings row, customers,
 * stock, barcodes, per-account pseudo parts, pictures, delivery addresses and methods, and sales
 * order headers with their lines. Most public methods reopen the shared db handle when an earlier
 * call has closed it, run their SQL, and close it again before returning, so the handle is opened
 * lazily by whichever call comes next. The bulk load and delete methods neither reopen nor close
 * the handle, so they need it open and can sit between beginTransaction, setTransactionSuccessful
 * and endTransaction. An order starts with sopheadInsert, gains lines through sopdetInsert and
 * leaves the unsent set once sopheadUpdate writes a non-empty sales_order. Lookups return either a
 * Cursor already moved to its first row or null, a struct that keeps its defaults when nothing
 * matches, or a list that may be empty.
 */
package com.evvotix.merlincustomerorderpad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;
import android.util.Log;

import com.evvotix.merlincustomerorderpad.structures.StructBarcode;
import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructDelivery;
import com.evvotix.merlincustomerorderpad.structures.StructImages;
import com.evvotix.merlincustomerorderpad.structures.StructProfile;
import com.evvotix.merlincustomerorderpad.structures.StructSldelivery;
import com.evvotix.merlincustomerorderpad.structures.StructSopdet;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper subclass at schema version 6. The helper runs onCreate for a new database file
 * and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * File name inside the app's database directory; changing it makes the helper start a new,
     * empty database.
     */
    private static final String DATABASE_NAME = "merlinwarehouse.db";
    /**
     * Raising this number makes the helper call onUpgrade with the stored version. onUpgrade acts
     * only when the stored version is 5, so each new schema change needs a matching edit in
     * onCreate and a new branch in onUpgrade.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * One handle shared by every method. Many methods close it when they finish, and the next
     * method that checks isOpen() reopens it through getReadableDatabase().
     */
    private SQLiteDatabase db;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here makes onCreate or onUpgrade run before the constructor
        // returns, so the schema is in place before any query runs.
        db = this.getReadableDatabase();
    }

    // Doubles single quotes so a value can sit safely inside an SQL string literal
    private static String escape(String value) {
        // Example: O'Neil becomes O''Neil, so the literal 'O''Neil' reads back as O'Neil. A null
        // comes back as null, and string concatenation then writes it into the SQL as the word
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version 6 schema for a new install. Customer, stock, barcode, combo,
        // sldelivery and delivery have no primary key, so duplicate loads of the same data give
        // duplicate rows.
        db.execSQL("CREATE TABLE profile (profileid INTEGER PRIMARY KEY, name TEXT NOT NULL, url TEXT NOT NULL, dsn TEXT NOT NULL);");
        db.execSQL("CREATE TABLE settings (company INTEGER not null, depot TEXT NOT NULL, usernum INTEGER NOT NULL, profileid INTEGER NOT NULL,contacts INTEGER);");
        // Seeds the only settings row. settingsSetProfile and settingsSetUser update it with no
        // row filter, and settingsGetProfileID reads the first row, so the table is meant to hold
        // exactly one row.
        db.execSQL("INSERT INTO settings (company,depot,usernum,profileid,contacts) values (1,'01',1,1,0);");

        db.execSQL("CREATE TABLE customer (company INTEGER, customerid INTEGER, account TEXT NOT NULL,name TEXT NOT NULL, add1 TEXT NOT NULL, add2 TEXT NOT NULL," +
                "city TEXT NOT NULL, county TEXT NOT NULL, country TEXT NOT NULL,postcode TEXT NOT NULL, invoice_ac TEXT NOT NULL, category_ac TEXT NOT NULL," +
                "telephone TEXT NOT NULL, email TEXT NOT NULL,credit_limit NUMERIC, os_order NUMERIC, balance NUMERIC," +
                "date_updated TEXT NOT NULL, userc1 TEXT NOT NULL DEFAULT '',userc3 TEXT NOT NULL DEFAULT '', userc6 TEXT NOT NULL DEFAULT '',www TEXT NOT NULL DEFAULT '');");

        // Adding delivery_code straight after the CREATE gives the same columns a version 6
        // customer table has; existing rows read 0.
        db.execSQL("ALTER TABLE customer ADD COLUMN delivery_code INTEGER NOT NULL DEFAULT 0;");

        // The stock table has no unique key. stockUpdate matches rows on stockid, getStock(String)
        // on part alone, and stockFind on company, depot and part.
        db.execSQL("CREATE TABLE stock (company INTEGER, depot TEXT NOT NULL, part TEXT NOT NULL, stockid INTEGER," +
                "desc1 TEXT NOT NULL, desc2 TEXT NOT NULL, desc3 TEXT NOT NULL, desc4 TEXT NOt NULL, desc5 TEXT NOT NULL," +
                "price NUMERIC, qty_hand NUMERIC, wines_flag INTEGER, dp INTEGER, uoi INTEGER, duoi TEXT NOT NULL," +
                "date_updated TEXT NOT NULL);");

        // The barcode table links a scanned code to a part, with a quantity that StockSearch
        // copies onto the matching stock item.
        db.execSQL("CREATE TABLE barcode (company INTEGER, part TEXT NOT NULL, barcode TEXT NOT NULL, quantity NUMERIC,date_updated TEXT NOT NULL);");
        // The index covers the company-plus-barcode lookups made by stockFind and getBarcode.
        db.execSQL("CREATE INDEX barcode_idx1 ON barcode (company,barcode);");

        // sopheadid is an INTEGER PRIMARY KEY, so it is the rowid. The id that db.insert returns
        // in sopheadInsert is therefore the new header's sopheadid.
        db.execSQL("CREATE TABLE sophead (sopheadid INTEGER PRIMARY KEY, inv_account TEXT NOT NULL, del_account TEXT NOT NULL, sales_order TEXT NOT NULL, " +
                "date_created TEXT NOT NULL, date_sent TEXT NOT NULL,quote INTEGER NOT NULL DEFAULT 0,prospect INTEGER NOT NULL DEFAULT 0);");

        // The delivery address, ref, due date, notes and delivery code columns default to '' or 0.
        // A header created by sopheadInsert then reads back non-null values in getAllSophead and
        // getSophead.
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_name TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_add1 TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_add2 TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_city TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_county TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_country TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN del_postcode TEXT NOT NULL DEFAULT '';");

        db.execSQL("ALTER TABLE sophead ADD COLUMN ref TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN due_date TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN delivery_notes TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sophead ADD COLUMN delivery_code INTEGER NOT NULL DEFAULT 0;");

        // New lines from sopdetInsert don't set price, so it reads 0 until something else writes
        // it.
        db.execSQL("CREATE TABLE sopdet (sopdetid INTEGER PRIMARY KEY, sopheadid INTEGER NOT NULL, part TEXT NOT NULL, quantity NUMERIC NOT NULL, price NUMERIC NOT NULL DEFAULT 0);");

        // These three columns are the ones onUpgrade adds from version 5, so new installs and
        // upgraded databases end up with the same sopdet shape.
        db.execSQL("ALTER TABLE sopdet ADD COLUMN pseudo TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sopdet ADD COLUMN bin TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE sopdet ADD COLUMN desc TEXT NOT NULL DEFAULT '';");

        db.execSQL("CREATE TABLE combo (company INTEGER, comboid INTEGER, item INTEGER, combotext TEXT NOT NULL,combodata TEXT NOT NULL, combovalue TEXT NOT NULL);");

        // keyfield orders the pictures of one stock item. getStock and StockSearch load only the
        // lowest keyfield, and getAllImages lists them all in that order.
        db.execSQL("CREATE TABLE picture (id INTEGER PRIMARY KEY, keyfield INTEGER NOT NULL DEFAULT 0, stockid INTEGER NOT NULL DEFAULT 0,picture_size INTEGER NOT NULL DEFAULT 0, picture BLOB, date_amended TEXT NOT NULL DEFAULT '', date_accessed TEXT NOT NULL DEFAULT '');");

        // Holds extra delivery addresses keyed by company and account; sldeliveryid is supplied by
        // the loader rather than generated.
        db.execSQL("CREATE TABLE sldelivery (sldeliveryid INTEGER NOT NULL DEFAULT 0, company INTEGER NOT NULL DEFAULT 0,account TEXT NOT NULL DEFAULT '', " +
                "name TEXT NOT NULL DEFAULT '', add1 TEXT NOT NULL DEFAULT '', add2 TEXT NOT NULL DEFAULT ''," +
                "city TEXT NOT NULL DEFAULT '', county TEXT NOT NULL DEFAULT '', country TEXT NOT NULL DEFAULT '',postcode TEXT NOT NULL DEFAULT '');");

        // code has TEXT affinity, so the numbers deliveryInsert binds are stored as text.
        // getDelivery's comparison with an integer literal applies text affinity to the literal,
        // so 5 still matches '5'.
        db.execSQL("CREATE TABLE delivery (deliveryid INTEGER NOT NULL DEFAULT 0, code TEXT NOT NULL DEFAULT'', name TEXT NOT NULL DEFAULT '');");

        // Each pseudo row maps a customer account's own part code (part) onto a stock part
        // (stock_part), with that account's descriptions and bin. getStock, StockSearch and
        // getAllSopdet join on stock_part and account.
        db.execSQL("CREATE TABLE pseudo (pseudoid INTEGER PRIMARY KEY, company INTEGER NOT NULL DEFAULT 1, account TEXT NOT NULL DEFAULT '', part TEXT NOT NULL DEFAULT '', stock_part TEXT NOT NULL DEFAULT '', desc1 TEXT NOT NULL DEFAULT '', desc2 TEXT NOT NULL DEFAULT '', desc3 TEXT NOT NULL DEFAULT '', desc4 TEXT NOT NULL DEFAULT '', desc5 TEXT NOT NULL DEFAULT '', bin TEXT NOT NULL DEFAULT '', reorder NUMERIC NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The only upgrade path, from 5 to 6: it creates pseudo and adds the three sopdet columns
        // with the same definitions onCreate uses.
        if (oldVersion==5) {
            db.execSQL("CREATE TABLE pseudo (pseudoid INTEGER PRIMARY KEY, company INTEGER NOT NULL DEFAULT 1, account TEXT NOT NULL DEFAULT '', part TEXT NOT NULL DEFAULT '', stock_part TEXT NOT NULL DEFAULT '', desc1 TEXT NOT NULL DEFAULT '', desc2 TEXT NOT NULL DEFAULT '', desc3 TEXT NOT NULL DEFAULT '', desc4 TEXT NOT NULL DEFAULT '', desc5 TEXT NOT NULL DEFAULT '', bin TEXT NOT NULL DEFAULT '', reorder NUMERIC NOT NULL DEFAULT 0);");
            db.execSQL("ALTER TABLE sopdet ADD COLUMN pseudo TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE sopdet ADD COLUMN bin TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE sopdet ADD COLUMN desc TEXT NOT NULL DEFAULT '';");
        }
    }

    /**
     * Starts a transaction on the shared handle. Failures are only logged under the tag Error and
     * the caller gets no signal.
     */
    public void beginTransaction() {
        try {
            db.beginTransaction();
        }
        catch (Exception e) {
            Log.w("Error",e.getMessage());
        }
    }

    /**
     * Commits when setTransactionSuccessful was called since beginTransaction, and rolls back
     * otherwise. Errors are logged and swallowed like the others.
     */
    public void endTransaction() {
        try {
            db.endTransaction();
        }
        catch (Exception e) {
            Log.w("Error",e.getMessage());
        }
    }

    /**
     * Marks the open transaction for commit. It must come after the last write and before
     * endTransaction, or that call rolls the work back.
     */
    public void setTransactionSuccessful() {
        try {
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.w("Error",e.getMessage());
        }
    }

    /**
     * Hold the most recently compiled statement. Each insert or update method compiles a new
     * statement into these fields on every call rather than reusing one.
     */
    private SQLiteStatement insertStmt;
    private SQLiteStatement updateStmt;

    /**
     * profileid is left out and filled from the rowid. bindString throws IllegalArgumentException
     * on a null argument, which the catch turns into false.
     */
    public boolean profileInsert(String name,String url,String dsn) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            String sql = "INSERT INTO profile (name,url,dsn) values (?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindString(1, name);
            insertStmt.bindString(2, url);
            insertStmt.bindString(3, dsn);
            insertStmt.executeInsert();
            db.close();
        }
        catch (Exception e) {
            db.close();
            return false;
        }

        return true;
    }

    /**
     * Returns 0 when no profile has that name or the query fails. With duplicate names, the first
     * row the query yields wins.
     */
    public Integer profileGetID(String name) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            cursor = db.query("profile", new String[]{"profileid"}, "name='" + escape(name) + "'", null, null, null, null);
        } catch (Exception e) {
            // Error in Select Statement
            db.close();
            return 0;
        }
        if (cursor.moveToFirst()) {
            int rowid = cursor.getInt(0);
            cursor.close();
            db.close();
            return rowid;
        }

        cursor.close();
        db.close();
        return 0;
    }

    /**
     * Ordered by profileid like profileSelectIDs, so position n in both lists refers to the same
     * profile.
     */
    public List<String> profileSelectList() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        List<String> profiles = new ArrayList<>();
        Cursor cursor = db.query("profile", new String[]{"name"}, null, null, null, null, "profileid");
        if (cursor.moveToFirst()) {
            do {
                profiles.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return profiles;
    }

    /**
     * Same order as profileSelectList, with ids read as text, e.g. ["1", "3"] for profiles 1 and
     * 3.
     */
    public List<String> profileSelectIDs() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        List<String> profiles = new ArrayList<>();
        Cursor cursor = db.query("profile", new String[]{"profileid"}, null, null, null, null, "profileid");
        if (cursor.moveToFirst()) {
            do {
                profiles.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return profiles;
    }

    /**
     * Returns "None" when no profile has that id.
     */
    public String getProfileName(int id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        String selectQuery = "SELECT name FROM profile WHERE profileid=" + id + " LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        String name = "None";
        // The value is read by column name, which for this single-column query is index 0.
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * The UPDATE has no WHERE, so it sets profileid on every settings row, which onCreate keeps to
     * a single row.
     */
    public boolean settingsSetProfile(Integer profileid) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            String sql = "UPDATE settings SET profileid=?;";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, profileid);
            insertStmt.execute();
            db.close();
        }
        catch (Exception e) {
            db.close();
            return false;
        }
        return true;
    }

    /**
     * On success the cursor sits on the first row with columns name, url and dsn at indexes 0 to
     * 2. It is null when the id is absent or the query fails.
     */
    public Cursor profileFind(Integer id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT name,url,dsn FROM profile WHERE profileid=" + id;
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * The row count from update is ignored, so an id that matches no profile still returns true.
     */
    public boolean profileUpdate(String name,String url,String dsn,Integer id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("url", url);
            values.put("dsn", dsn);
            db.update("profile", values, "profileid=" + id, null);
            db.close();
        }
        catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return false;
        }

        return true;
    }

    /**
     * settings.profileid is left unchanged. If the deleted profile was the selected one, the join
     * in settingsGetProfileName and getCurrentProfile no longer finds a row.
     */
    public void profileDelete(Integer id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        db.execSQL("DELETE FROM profile WHERE profileid=" + id + ";");
        db.close();
    }

    /**
     * An empty where clause sends the update with no WHERE, so the single settings row takes all
     * four values.
     */
    public boolean settingsSetUser(Integer usernum, Integer company, String depot, Integer contacts) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("usernum", usernum);
            values.put("company", company);
            values.put("depot", depot);
            values.put("contacts", contacts);
            db.update("settings", values, "", null);
            db.close();
        }
        catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return false;
        }

        return true;
    }

    /**
     * Returns 0 when the settings table is empty or the query fails.
     */
    public Integer settingsGetProfileID() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            cursor = db.query("settings", new String[]{"profileid"}, null, null, null, null, null);
        } catch (Exception e) {
            // Error in Select Statement
            db.close();
            return 0;
        }
        if (cursor.moveToFirst()) {
            int rowid = cursor.getInt(0);
            cursor.close();
            db.close();
            return rowid;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * The INNER JOIN on profileid yields no row, and so "", when the selected id has no profile.
     */
    public String settingsGetProfileName() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT profile.name FROM settings INNER JOIN profile USING (profileid)", null);
        } catch (Exception e) {
            // Error in Select Statement
            db.close();
            return "";
        }
        if (cursor.moveToFirst()) {
            String name = cursor.getString(0);
            cursor.close();
            db.close();
            return name;
        }
        cursor.close();
        db.close();
        return "";
    }

    /**
     * Each row overwrites the same struct, so the last joined row wins. With no match, the struct
     * keeps its defaults.
     */
    public StructProfile getCurrentProfile() {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        StructProfile profile = new StructProfile();
        Cursor cursor = db.rawQuery("SELECT profile.profileid, profile.name, profile.url, profile.dsn FROM settings INNER JOIN profile USING (profileid)", null);
        if (cursor.moveToFirst()) {
            do {
                profile.setProfileID(cursor.getInt(0));
                profile.setName(cursor.getString(1));
                profile.setURL(cursor.getString(2));
                profile.setDSN(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return profile;
    }

    /**
     * Used for bulk loads: it neither reopens nor closes the handle. A null string in the struct
     * makes bindString throw, which the catch prints and reports as false.
     */
    public boolean customerInsert(StructCustomer cust) {

        try {
            String sql = "INSERT INTO customer (company,customerid,account,name,add1,add2,city,county,country,postcode,invoice_ac,category_ac,telephone,email,credit_limit,os_order,balance,date_updated,userc1,userc3,userc6,www,delivery_code) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, cust.getCompany());
            insertStmt.bindLong(2, cust.getCustomerID());
            insertStmt.bindString(3, cust.getAccount());
            insertStmt.bindString(4, cust.getName());
            insertStmt.bindString(5, cust.getAdd1());
            insertStmt.bindString(6, cust.getAdd2());
            insertStmt.bindString(7, cust.getCity());
            insertStmt.bindString(8, cust.getCounty());
            insertStmt.bindString(9, cust.getCountry());
            insertStmt.bindString(10,cust.getPostcode());
            insertStmt.bindString(11,cust.getInvAcc());
            insertStmt.bindString(12,cust.getCatAcc());
            insertStmt.bindString(13,cust.getTelephone());
            insertStmt.bindString(14,cust.getEmail());
            insertStmt.bindDouble(15, cust.getCreditLimit());
            insertStmt.bindDouble(16, cust.getOsOrder());
            insertStmt.bindDouble(17, cust.getBalance());
            insertStmt.bindString(18,cust.getDateUpdated());
            insertStmt.bindString(19,cust.getUserc1());
            insertStmt.bindString(20,cust.getUserc3());
            insertStmt.bindString(21,cust.getUserc6());
            insertStmt.bindString(22,cust.getWww());
            insertStmt.bindLong(23, cust.getDeliveryCode());
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every customer from every company; expects the handle to be open.
     */
    public void customerDelete() {


        db.execSQL("DELETE FROM customer;");

    }

    /**
     * Columns come back in this order, so customerid is index 8 and www index 12. The result is
     * null when company and account match no row.
     */
    public Cursor customerFind(Integer company, String account) {


        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT name,add1,add2,city,county,country,postcode,invoice_ac,customerid,date_updated,telephone,email,www FROM customer WHERE company=" + company + " and account='" + escape(account) + "'";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * Clears stock for all companies and depots before a reload.
     */
    public void stockDelete() {

        db.execSQL("DELETE FROM stock;");

    }

    /**
     * The Integer and Double parameters are unboxed for bindLong and bindDouble, so a null one
     * throws NullPointerException, which the catch reports as false.
     */
    public boolean stockInsert(Integer company,String depot, String part, Integer stockid, String desc1, String desc2, String desc3, String desc4, String desc5, Double price, Double qty_hand, Integer wines_flag, Integer dp, Integer uoi, String duoi,String date_updated) {
        try {
            String sql = "INSERT INTO stock (company,depot,part,stockid,desc1,desc2,desc3,desc4,desc5,price,qty_hand,wines_flag,dp,uoi,duoi,date_updated) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, company);
            insertStmt.bindString(2,depot);
            insertStmt.bindString(3, part);
            insertStmt.bindLong(4, stockid);
            insertStmt.bindString(5,desc1);
            insertStmt.bindString(6,desc2);
            insertStmt.bindString(7,desc3);
            insertStmt.bindString(8,desc4);
            insertStmt.bindString(9,desc5);
            insertStmt.bindDouble(10,price);
            insertStmt.bindDouble(11,qty_hand);
            insertStmt.bindLong(12, wines_flag);
            insertStmt.bindLong(13, dp);
            insertStmt.bindLong(14, uoi);
            insertStmt.bindString(15,duoi);
            insertStmt.bindString(16,date_updated);
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Every row with this stockid is rewritten with all sixteen values, including stockid itself,
     * so duplicate stockid rows end up identical.
     */
    public boolean stockUpdate(Integer company,String depot, String part, Integer stockid, String desc1, String desc2, String desc3, String desc4, String desc5, Double price, Double qty_hand, Integer wines_flag, Integer dp, Integer uoi, String duoi,String date_updated) {
        try {
            String sql = "UPDATE stock SET company=?, depot=?, part=?, stockid=?, desc1=?, desc2=?, desc3=?," +
                         "desc4=?, desc5=?, price=?, qty_hand=?, wines_flag=?, dp=?, uoi=?, duoi=?, date_updated=? WHERE stockid=" + stockid;
            updateStmt = db.compileStatement(sql);
            updateStmt.bindLong(1, company);
            updateStmt.bindString(2,depot);
            updateStmt.bindString(3, part);
            updateStmt.bindLong(4, stockid);
            updateStmt.bindString(5,desc1);
            updateStmt.bindString(6,desc2);
            updateStmt.bindString(7,desc3);
            updateStmt.bindString(8,desc4);
            updateStmt.bindString(9,desc5);
            updateStmt.bindDouble(10,price);
            updateStmt.bindDouble(11,qty_hand);
            updateStmt.bindLong(12, wines_flag);
            updateStmt.bindLong(13, dp);
            updateStmt.bindLong(14, uoi);
            updateStmt.bindString(15,duoi);
            updateStmt.bindString(16,date_updated);
            updateStmt.executeInsert();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Clears all barcodes; expects the handle to be open.
     */
    public void barcodeDelete() {

        db.execSQL("DELETE FROM barcode;");

    }

    /**
     * Resolves a code in two steps. A barcode row for the company turns the code into its part;
     * with no barcode row, the code itself is tried as a part. Example: scanning a barcode stored
     * against part ABC1 searches stock for ABC1, while typing ABC1 with no barcode row also
     * searches for ABC1.
     */
    public Cursor stockFind(Integer company, String depot, String code) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        Cursor cursor;
        try {
            String selectQuery = "SELECT part FROM barcode WHERE company=" + company + " and barcode='" + escape(code) + "'";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            // Error in Select Statement
            db.close();
            return null;
        }
        // The fallback when no barcode matches: the code is taken as a part number.
        String part = code;
        if (cursor.moveToFirst()) {
            part = cursor.getString(0);
        }
        cursor.close();

        Cursor cursor1;
        try {
            // The stock match also needs company and depot, so a part stocked only in another
            // depot gives null.
            String selectQuery = "SELECT desc1,desc2,desc3,desc4,desc5,part FROM stock WHERE company=" + company + " and depot='" + escape(depot)
                    + "' and part='" + escape(part) + "'";
            cursor1 = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            // Error in Select Statement
            db.close();
            return null;
        }

        if (cursor1.moveToFirst()) {
            db.close();
            return cursor1;
        }
        cursor1.close();
        db.close();
        return null;
    }

    /**
     * Clears pseudo parts for every account; expects the handle to be open.
     */
    public void pseudoDelete() {

        db.execSQL("DELETE FROM pseudo;");

    }

    /**
     * pseudoid is the caller's value and is the primary key, so loading an id twice makes
     * executeInsert throw and the method return false.
     */
    public boolean pseudoInsert(Integer pseudoid, Integer company, String account, String part, String stock_part, String desc1,
                                String desc2, String desc3, String desc4, String desc5, String bin, Double reorder) {
        try {
            String sql = "INSERT INTO pseudo (pseudoid,company,account,part,stock_part,desc1,desc2,desc3,desc4,desc5,bin,reorder) values (?,?,?,?,?,?,?,?,?,?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, pseudoid);
            insertStmt.bindLong(2, company);
            insertStmt.bindString(3,account);
            insertStmt.bindString(4,part);
            insertStmt.bindString(5,stock_part);
            insertStmt.bindString(6,desc1);
            insertStmt.bindString(7,desc2);
            insertStmt.bindString(8,desc3);
            insertStmt.bindString(9,desc4);
            insertStmt.bindString(10, desc5);
            insertStmt.bindString(11,bin);
            insertStmt.bindDouble(12,reorder);
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The quantity stored here is what StockSearch copies onto a stock item found by barcode.
     */
    public boolean barcodeInsert(Integer company,String part,String code,Double quantity,String date_updated) {
        try {
            String sql = "INSERT INTO barcode (company,part,barcode,quantity,date_updated) values (?,?,?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, company);
            insertStmt.bindString(2,part);
            insertStmt.bindString(3,code);
            insertStmt.bindDouble(4,quantity);
            insertStmt.bindString(5,date_updated);
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Creates an unsent header. sales_order is '' and date_created is local time as yyyy-MM-dd
     * HH:mm:ss, e.g. 2-digit month and day. db.insert reports a failed insert as -1 rather than
     * throwing, so callers can get -1 or, when an exception is caught, 0.
     */
    public Integer sopheadInsert(String acc, String delacc) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            String date_created = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
            ContentValues values = new ContentValues();
            values.put("inv_account", acc);
            values.put("del_account", delacc);
            values.put("date_created", date_created);
            values.put("sales_order", "");
            values.put("date_sent", "");
            int rowid = (int) db.insert("sophead", null, values);
            db.close();
            return rowid;
        }
        catch (Exception e) {
            db.close();
            return 0;
        }
    }

    /**
     * Writes sales_order, the delivery address, ref, due date, notes and delivery code, keyed by
     * sopheadid. A non-empty sales_order takes the header out of the set that
     * sopheadGetUnsentOrders counts.
     */
    public boolean sopheadUpdate(StructSophead sop) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            String sql = "UPDATE sophead SET sales_order=?, del_name=?, del_add1=?, del_add2=?, del_city=?, del_county=?, del_postcode=?, del_country=?, ref=?, due_date=?, delivery_notes=?, delivery_code=? WHERE sopheadid=" + sop.getSopheadid();
            updateStmt = db.compileStatement(sql);
            updateStmt.bindString(1,sop.getSalesOrder());
            updateStmt.bindString(2,sop.getDelName());
            updateStmt.bindString(3,sop.getDelAdd1());
            updateStmt.bindString(4,sop.getDelAdd2());
            updateStmt.bindString(5,sop.getDelCity());
            updateStmt.bindString(6, sop.getDelCounty());
            updateStmt.bindString(7, sop.getDelPostcode());
            updateStmt.bindString(8,sop.getDelCountry());
            updateStmt.bindString(9, sop.getRef());
            updateStmt.bindString(10, sop.getDueDate());
            updateStmt.bindString(11,sop.getDeliveryNotes());
            updateStmt.bindLong(12, sop.getDeliveryCode());
            updateStmt.executeInsert();
        }
        catch (Exception e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * The cursor holds inv_account at index 0 and del_account at index 1, or the result is null
     * when the header doesn't exist.
     */
    public Cursor sopheadFind(Integer sopheadid) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT inv_account,del_account FROM sophead WHERE sopheadid=" + sopheadid;
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * Headers come in ascending sopheadid order, i.e. creation order. The result is null when
     * there are none.
     */
    public Cursor sopheadSelect() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT sopheadid,inv_account,del_account,sales_order,date_created,date_sent FROM sophead ORDER BY sopheadid";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * Adds one line; price defaults to 0 and bin and desc to ''. Adding the same part twice gives
     * two separate lines rather than a larger quantity.
     */
    public Boolean sopdetInsert(Integer sopheadid, String part, Double quantity, String pseudo) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("sopheadid", sopheadid);
            values.put("part", part);
            values.put("quantity", quantity);
            values.put("pseudo",pseudo);
            db.insert("sopdet", null, values);
        }
        catch (Exception e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * The LEFT OUTER JOIN keeps lines whose part is missing from stock, with desc1 null. A part
     * held in several stock rows, e.g. in two depots, repeats its line once for each row.
     */
    public Cursor sopdetFind(Integer sopheadid) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT sopdet.part,sopdet.quantity,stock.desc1,sopdet.sopdetid,sopdet.price,sopdet.pseudo" +
                    " FROM sopdet LEFT OUTER JOIN stock ON stock.part=sopdet.part WHERE sopheadid=" + sopheadid + " ORDER BY sopdetid";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * Counts headers whose sales_order is still '', i.e. not yet sent; 0 also covers a query
     * error.
     */
    public Integer sopheadGetUnsentOrders() {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        int count;
        Cursor cursor;
        try {
            cursor = db.query("sophead",new String[] {"count(sopheadid)"},"sales_order=''",null,null,null,null);
        }
        catch (Exception e) {
            // Error in Select Statement
            db.close();
            return 0;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
            db.close();
            return count;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * Cursor over the ids of unsent headers, or null when every header has a sales_order.
     */
    public Cursor sopheadGetUnsentOrdersID() {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            String selectQuery = "SELECT sopheadid FROM sophead WHERE sales_order=''";
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }

        cursor.close();
        db.close();
        return null;
    }

    /**
     * Removes the header and then its lines. The two statements run separately, so a failure
     * between them can leave lines without a header unless the caller wraps this in a transaction.
     */
    public void sopheadDelete(Integer id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        db.execSQL("DELETE FROM sophead WHERE sopheadid=" + id + ";");
        db.execSQL("DELETE FROM sopdet WHERE sopheadid=" + id + ";");

    }

    /**
     * Counts the lines of a header. sopheadid and sopdetid are both NOT NULL, so this returns the
     * same number as getBasketQty.
     */
    public Integer sopdetGetLineCount(Integer id) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        int count;
        Cursor cursor;
        try {
            cursor = db.query("sopdet",new String[] {"count(sopheadid)"},"sopheadid=" + id,null,null,null,null);
        }
        catch (Exception e) {
            // Error in Select Statement
            db.close();
            return 0;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
            db.close();
            return count;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * Removes a single line by its own id; expects the handle to be open.
     */
    public void sopdetDelete(Integer id) {

        db.execSQL("DELETE FROM sopdet WHERE sopdetid=" + id + ";");

    }

    /**
     * The affected-row count is ignored, so an unknown line id still returns true.
     */
    public Boolean sopdetUpdateQty(Integer id, Double qty) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("quantity", qty);
            db.update("sopdet", values, "sopdetid=" + id, null);
        }
        catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return false;
        }
        db.close();
        return true;

    }

    /**
     * Clears the synced data and the orders. Profile, settings, pseudo and combo rows are kept, so
     * the connection setup survives.
     */
    public void clearAllData() {
        db.execSQL("DELETE FROM customer;");
        db.execSQL("DELETE FROM sopdet;");
        db.execSQL("DELETE FROM sophead;");
        db.execSQL("DELETE FROM stock;");
        db.execSQL("DELETE FROM barcode;");
        db.execSQL("DELETE FROM picture;");
        db.execSQL("DELETE FROM sldelivery;");
        db.execSQL("DELETE FROM delivery;");
    }

    /**
     * Runs the given SQL as a query and returns a cursor on its first row, or null when it yields
     * nothing or fails.
     */
    public Cursor sqlQuery(String sql) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            //Error in between database Transaction
            db.close();
            return null;
        }

        if (cursor.moveToFirst()) {
            db.close();
            return cursor;
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Returns 0 when the account doesn't exist for that company.
     */
    public Integer getCustomerID(Integer company, String account) {

        Integer id = 0;
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        String selectQuery = "SELECT customerid FROM customer WHERE company=" + company + " AND account='" + escape(account) + "' LIMIT 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * An empty filter leaves off the WHERE; e.g. ("sophead", "sales_order=''") runs SELECT
     * count(*) FROM sophead WHERE sales_order=''. The handle must already be open, and a null
     * filter throws at equals.
     */
    public int getCount(String table,String filter) {
        String sql = "SELECT count(*) FROM " + table;
        if (!filter.equals("")) {
            sql = sql + " WHERE " + filter;
        }
        int count = 0;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Loads one stock item by stockid. When pseudo_acc is non-empty it also joins that account's
     * pseudo row for the part, and its part and descriptions can override the stock ones. Then it
     * attaches the first picture. When stockid matches nothing, the struct keeps its defaults.
     */
    public StructStock getStock(int stockid, String pseudo_acc) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        StructStock stock = new StructStock();
        String selectQuery = "";

        // Both forms select 19 columns, so indexes 13 to 18 mean the pseudo part and its
        // descriptions whichever branch builds the query; COALESCE and the '' literals turn a
        // missing pseudo into empty text.
        if (!pseudo_acc.equals("")) {
            selectQuery = "SELECT stockid,stock.part,date_updated,stock.desc1,stock.desc2,stock.desc3,stock.desc4,stock.desc5,uoi,duoi,price,qty_hand,wines_flag, " +
                    " COALESCE(pseudo.part,''), COALESCE(pseudo.desc1,''), COALESCE(pseudo.desc2,''), COALESCE(pseudo.desc3,''), COALESCE(pseudo.desc4,''), COALESCE(pseudo.desc5,'')";
        } else {
            selectQuery = "SELECT stockid,stock.part,date_updated,stock.desc1,stock.desc2,stock.desc3,stock.desc4,stock.desc5,uoi,duoi,price,qty_hand,wines_flag, " +
                    " '', '', '', '', '', ''";
        }

        selectQuery = selectQuery + " FROM stock ";

        if (!pseudo_acc.equals("")) {
            // The join matches on stock part, company and the given account, so another account's
            // pseudo rows never apply.
            selectQuery = selectQuery + " LEFT OUTER JOIN pseudo on pseudo.stock_part = stock.part AND pseudo.company = stock.company AND pseudo.account = '" + escape(pseudo_acc) + "' ";
        }

        selectQuery = selectQuery + " WHERE stockid=" + stockid;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            stock.setStockid(Integer.valueOf(cursor.getString(0)));
            stock.setPart(cursor.getString(1));
            stock.setDateUpdated(cursor.getString(2));
            stock.setDesc1(cursor.getString(3));
            stock.setDesc2(cursor.getString(4));
            stock.setDesc3(cursor.getString(5));
            stock.setDesc4(cursor.getString(6));
            stock.setDesc5(cursor.getString(7));
            stock.setUOI(Integer.valueOf(cursor.getString(8)));
            stock.setDUOI(cursor.getString(9));
            stock.setPrice(Double.valueOf(cursor.getString(10)));
            // Example with wines_flag 1: qty_hand 30 and uoi 12 give 2.5. The division is done in
            // double arithmetic, so uoi 0 gives Infinity instead of throwing.
            Double sqty = Double.valueOf(cursor.getString(11));
            int type = Integer.valueOf(cursor.getString(12));
            if (type == 1) { // Wine mode so divide by pack size to get bottle qty
                sqty = sqty / Integer.valueOf(cursor.getString(8));
            }
            stock.setQtyHand(sqty);

            if (cursor.isNull(13)) {
                stock.setPseudoPart("");
            } else {
                stock.setPseudoPart(cursor.getString(13));
            }
            // Pseudo descriptions replace all five stock descriptions only when both the pseudo
            // part and its desc1 are non-empty. A pseudo row with an empty desc1 sets the pseudo
            // part but keeps the stock text.
            if (!(cursor.isNull(13)) && !(cursor.isNull(14)) && !cursor.getString(13).equals("") && !cursor.getString(14).equals("")) { // If pseudo found use pseudo descriptions
                stock.setDesc1(cursor.getString(14));
                stock.setDesc2(cursor.getString(15));
                stock.setDesc3(cursor.getString(16));
                stock.setDesc4(cursor.getString(17));
                stock.setDesc5(cursor.getString(18));
            }

            // Get image
            Cursor cursor1 = db.rawQuery("SELECT picture_size, picture FROM picture WHERE stockid=" + stock.getStockid() + " ORDER BY keyfield LIMIT 1", null);
            // Only the picture with the lowest keyfield is read. With none, size is set to 0 and
            // picture to null.
            if (cursor1.moveToFirst()) {
                try {
                    // A failure here is printed and leaves the struct's picture fields as they
                    // were.
                    stock.setPictureSize(Integer.parseInt(cursor1.getString(0)));
                    stock.setPicture(cursor1.getBlob(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stock.setPictureSize(0);
                stock.setPicture(null);
            }
            cursor1.close();
        }
        cursor.close();
        db.close();
        return stock;
    }

    /**
     * Matches part alone, across every company and depot, taking the first row the query yields,
     * and applies no pseudo descriptions. Wine quantities and the picture are handled as in the
     * stockid overload.
     */
    public StructStock getStock(String part) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        StructStock stock = new StructStock();
        Cursor cursor = db.rawQuery("SELECT stockid,part,date_updated,desc1,desc2,desc3,desc4,desc5,uoi,duoi,price,qty_hand,wines_flag FROM stock WHERE part='" + escape(part) + "';", null);
        if (cursor.moveToFirst()) {
            stock.setStockid(Integer.valueOf(cursor.getString(0)));
            stock.setPart(cursor.getString(1));
            stock.setDateUpdated(cursor.getString(2));
            stock.setDesc1(cursor.getString(3));
            stock.setDesc2(cursor.getString(4));
            stock.setDesc3(cursor.getString(5));
            stock.setDesc4(cursor.getString(6));
            stock.setDesc5(cursor.getString(7));
            stock.setUOI(Integer.valueOf(cursor.getString(8)));
            stock.setDUOI(cursor.getString(9));
            stock.setPrice(Double.valueOf(cursor.getString(10)));
            Double sqty = Double.valueOf(cursor.getString(11));
            int type = Integer.valueOf(cursor.getString(12));
            if (type == 1) { // Wine mode so divide by pack size to get bottle qty
                sqty = sqty / Integer.valueOf(cursor.getString(8));
            }
            stock.setQtyHand(sqty);

            // Get image
            Cursor cursor1 = db.rawQuery("SELECT picture_size, picture FROM picture WHERE stockid=" + stock.getStockid() + " ORDER BY keyfield LIMIT 1", null);
            if (cursor1.moveToFirst()) {
                try {
                    stock.setPictureSize(Integer.parseInt(cursor1.getString(0)));
                    stock.setPicture(cursor1.getBlob(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stock.setPictureSize(0);
                stock.setPicture(null);
            }
            cursor1.close();
        }
        cursor.close();

        Log.i("CRM", "getStock");

        db.close();

        return stock;
    }

    /**
     * Leaves the handle open, which StockSearch needs because it keeps querying after this call.
     * With no match, the struct keeps its defaults, and StockSearch reads an empty part as "not a
     * barcode".
     */
    public StructBarcode getBarcode(int company, String barcode) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        StructBarcode barc = new StructBarcode();
        String query = "SELECT company, part, barcode, quantity FROM barcode WHERE company=" + company + " AND barcode='" + escape(barcode) + "';";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            barc.setCompany(cursor.getInt(0));
            barc.setPart(cursor.getString(1));
            barc.setBarcode(cursor.getString(2));
            barc.setQty(cursor.getDouble(3));
        }
        cursor.close();
        return barc;
    }

    /**
     * Updates by customerid alone, whatever the company; expects the handle to be open.
     */
    public void customerUpdateDate(String date,int id) {

        db.execSQL("UPDATE customer SET date_updated='" + escape(date) + "' WHERE customerid=" + id);

    }

    /**
     * Reads credit_limit but not delivery_code, while getCustomer(int) reads delivery_code but not
     * credit_limit. Pick the overload by the field you need.
     */
    public StructCustomer getCustomer(int company, String account) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        String query = "SELECT name,add1,add2,city,county,country,postcode,invoice_ac,customerid,date_updated,telephone,email,userc1,userc3,userc6,www,account,credit_limit FROM customer WHERE company=" + company + " and account='" + escape(account) + "'";
        Cursor cursor = db.rawQuery(query, null);
        StructCustomer cust = new StructCustomer();
        if (cursor.moveToFirst()) {
            cust.setName(cursor.getString(0));
            cust.setAdd1(cursor.getString(1));
            cust.setAdd2(cursor.getString(2));
            cust.setCity(cursor.getString(3));
            cust.setCounty(cursor.getString(4));
            cust.setCountry(cursor.getString(5));
            cust.setPostcode(cursor.getString(6));
            cust.setInvAcc(cursor.getString(7));
            cust.setCustomerID(Integer.valueOf(cursor.getString(8)));
            cust.setDateUpdated(cursor.getString(9));
            cust.setTelephone(cursor.getString(10));
            cust.setEmail(cursor.getString(11));
            cust.setUserc1(cursor.getString(12));
            cust.setUserc3(cursor.getString(13));
            cust.setUserc6(cursor.getString(14));
            cust.setWww(cursor.getString(15));
            cust.setAccount(cursor.getString(16));
            cust.setCreditLimit(cursor.getDouble(17));
        }
        cursor.close();
        db.close();
        return cust;
    }

    /**
     * Looks the customer up by customerid alone. With no match, the struct keeps its defaults.
     */
    public StructCustomer getCustomer(int id) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        String query = "SELECT name,add1,add2,city,county,country,postcode,invoice_ac,customerid,date_updated,telephone,email,userc1,userc3,userc6,www,account,delivery_code FROM customer WHERE customerid=" + id;
        Cursor cursor = db.rawQuery(query, null);
        StructCustomer cust = new StructCustomer();
        if (cursor.moveToFirst()) {
            cust.setName(cursor.getString(0));
            cust.setAdd1(cursor.getString(1));
            cust.setAdd2(cursor.getString(2));
            cust.setCity(cursor.getString(3));
            cust.setCounty(cursor.getString(4));
            cust.setCountry(cursor.getString(5));
            cust.setPostcode(cursor.getString(6));
            cust.setInvAcc(cursor.getString(7));
            cust.setCustomerID(Integer.valueOf(cursor.getString(8)));
            cust.setDateUpdated(cursor.getString(9));
            cust.setTelephone(cursor.getString(10));
            cust.setEmail(cursor.getString(11));
            cust.setUserc1(cursor.getString(12));
            cust.setUserc3(cursor.getString(13));
            cust.setUserc6(cursor.getString(14));
            cust.setWww(cursor.getString(15));
            cust.setAccount(cursor.getString(16));
            cust.setDeliveryCode(cursor.getInt(17));
        }
        cursor.close();
        db.close();
        return cust;
    }

    /**
     * Substring match across twelve customer columns, sorted by account; only id, account, name,
     * add1 and invoice account are filled in each result. SQLite LIKE ignores case for ASCII, so
     * "smi" finds Smith. escape handles quotes only, so % or _ typed by the user still act as
     * wildcards.
     */
    public List<StructCustomer> CustomerSearch(String searchText) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        List<StructCustomer> CusList = new ArrayList<StructCustomer>();

        String selectQuery = "select customerid,account,name,add1,invoice_ac from customer where account like '%" + escape(searchText) + "%' or name like '%" + escape(searchText) + "%' " +
                " or add1 like '%" + escape(searchText) + "%' " +
                " or add2 like '%" + escape(searchText) + "%' " +
                " or city like '%" + escape(searchText) + "%' " +
                " or county like '%" + escape(searchText) + "%' " +
                " or postcode like '%" + escape(searchText) + "%' " +
                " or invoice_ac like '%" + escape(searchText) + "%' " +
                " or category_ac like '%" + escape(searchText) + "%' " +
                " or telephone like '%" + escape(searchText) + "%' " +
                " or email like '%" + escape(searchText) + "%' " +
                " or www like '%" + escape(searchText) + "%' order by account";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StructCustomer cust = new StructCustomer();

                cust.setCustomerID(Integer.valueOf(cursor.getString(0)));
                cust.setAccount(cursor.getString(1));
                cust.setName(cursor.getString(2));
                cust.setAdd1(cursor.getString(3));
                cust.setInvAcc(cursor.getString(4));

                CusList.add(cust);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return CusList;
    }

    /**
     * Tries the search text as a barcode first. A hit gives at most one item, loaded by part with
     * the barcode quantity attached. Otherwise it runs a text search on part, desc1 and desc2, and
     * with pseudo_only and an account it also adds that account's exact pseudo matches.
     */
    public List<StructStock> StockSearch(int company, String searchText, String account, boolean pseudo_only) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        // Exact match on company and barcode; it leaves the handle open for the queries below.
        StructBarcode barc = getBarcode(company,searchText);

        List<StructStock> StoList = new ArrayList<StructStock>();

        if (barc.getPart().equals("")) {
            String selectQuery = "";
            if (pseudo_only && !account.equals("")) {
                // The first half returns exact matches on either the pseudo part or the stock part
                // for this account. UNION ALL then appends the general LIKE matches, so an item
                // can appear twice: once with pseudo data and once plain. The final ORDER BY sorts
                // the combined rows by part.
                selectQuery = "SELECT DISTINCT stockid,stock.part,stock.desc1,stock.desc2, stock.qty_hand, stock.date_updated, stock.wines_flag, stock.uoi, stock.price, pseudo.part AS p_part, " +
                        " pseudo.desc1 AS p_desc1, pseudo.desc2 AS p_desc2,pseudo.desc3 AS p_desc3, pseudo.desc4 AS p_desc4, pseudo.desc5 AS p_desc5, pseudo.account AS p_account, stock.dp, stock.duoi " +
                        " FROM pseudo INNER JOIN stock ON pseudo.stock_part = stock.part AND pseudo.company = stock.company " +
                        " WHERE pseudo.account = '" + escape(account) + "' " +
                        " AND (p_part = '" + escape(searchText) + "' OR stock.part = '" + escape(searchText) + "')" +
                        " UNION ALL select stockid,part,desc1,desc2, qty_hand, date_updated, wines_flag, uoi, price, '', '', '', '', '', '', '', '', '' from stock where part like '%" + escape(searchText) + "%'" +
                        " or desc1 like '%" + escape(searchText) + "%'" +
                        " or desc2 like '%" + escape(searchText) + "%' order by part";

            } else {
                // Plain rows fill the nine pseudo columns with '' so both query forms give the
                // same 18 columns.
                selectQuery = "select stockid,part,desc1,desc2, qty_hand, date_updated, wines_flag, uoi, price, '', '', '', '', '', '', '', '', '' from stock where part like '%" + escape(searchText) + "%'" +
                        " or desc1 like '%" + escape(searchText) + "%'" +
                        " or desc2 like '%" + escape(searchText) + "%' order by part";
            }

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    StructStock sto = new StructStock();

                    sto.setStockid(Integer.valueOf(cursor.getString(0)));
                    sto.setPart(cursor.getString(1));
                    sto.setDesc1(cursor.getString(2));
                    sto.setDesc2(cursor.getString(3));
                    Double sqty = Double.valueOf(cursor.getString(4));
                    // Wine flag and pack size sit at indexes 6 and 7 here, not 12 and 8 as in
                    // getStock.
                    int type = Integer.valueOf(cursor.getString(6));
                    if (type == 1) { // Wine mode so divide by pack size to get bottle qty
                        sqty = sqty / Integer.valueOf(cursor.getString(7));
                    }
                    sto.setQtyHand(sqty);
                    sto.setDateUpdated(cursor.getString(5));
                    sto.setPrice(Double.parseDouble(cursor.getString(8)));
                    sto.setPseudoPart(cursor.getString(9));

                    // Only pseudo rows with a non-empty desc1 replace the descriptions.
                    // pseudo.desc1 is NOT NULL, so getString never returns null here.
                    if (!cursor.getString(10).equals("")) {
                        sto.setDesc1(cursor.getString(10));
                        sto.setDesc2(cursor.getString(11));
                        sto.setDesc3(cursor.getString(12));
                        sto.setDesc4(cursor.getString(13));
                        sto.setDesc5(cursor.getString(14));
                    }

                    // This runs one extra picture query per result row, taking the lowest keyfield
                    // as getStock does.
                    Cursor c2 = db.rawQuery("SELECT picture_size, picture FROM picture WHERE stockid=" + sto.getStockid() + " ORDER BY keyfield LIMIT 1", null);
                    if (c2.moveToFirst()) {
                        try {
                            sto.setPictureSize(Integer.parseInt(c2.getString(0)));
                            sto.setPicture(c2.getBlob(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sto.setPictureSize(0);
                        sto.setPicture(null);
                    }
                    c2.close();

                    StoList.add(sto);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.i("CRM", "stockSearch");
            db.close();
        } else {
            // getStock closes the handle itself. Results whose stockid reads 0 are left out, so a
            // barcode whose part is not in stock gives an empty list.
            StructStock sto = getStock(barc.getPart());
            sto.setBarcodeQty(barc.getQty());
            if (sto.getStockid() != 0) {
                StoList.add(sto);
            }
        }

        return StoList;

    }

    /**
     * Loads an order's lines with stock desc1. The description is replaced by the first pseudo
     * desc1 that the header's invoice account has for the part. The INNER JOIN to stock drops
     * lines whose part isn't in stock, unlike sopdetFind, and a part with several stock rows
     * repeats its line.
     */
    public List<StructSopdet> getAllSopdet(int id) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        List<StructSopdet> sopdetList = new ArrayList<StructSopdet>();

        String selectQuery = "SELECT sopdet.sopdetid, sopdet.sopheadid, sopdet.part, sopdet.quantity, sopdet.price, stock.desc1, sopdet.pseudo" +
                " ,(SELECT pseudo.desc1 from pseudo where pseudo.stock_part = stock.part and account = sophead.inv_account limit 1)" +
                " FROM sopdet";

        selectQuery = selectQuery + " INNER JOIN stock ON sopdet.part=stock.part";
        selectQuery = selectQuery + " INNER JOIN sophead on sophead.sopheadid = sopdet.sopheadid";
        selectQuery = selectQuery + " WHERE sopdet.sopheadid = " + id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StructSopdet sop = new StructSopdet();
                sop.setSopdetid(Integer.valueOf(cursor.getString(0)));
                sop.setSopheadid(Integer.valueOf(cursor.getString(1)));
                sop.setPart(cursor.getString(2));
                sop.setQty(Double.valueOf(cursor.getString(3)));
                sop.setPrice(Double.valueOf(cursor.getString(4)));
                sop.setDesc(cursor.getString(5));
                // An empty or null pseudo column gives "", so callers can test with equals("")
                // alone.
                if (cursor.isNull(6) || cursor.getString(6).equals("")) {
                    sop.setPseudoPart("");
                } else {
                    sop.setPseudoPart(cursor.getString(6));
                }
                if (!cursor.isNull(7) && !cursor.getString(7).equals("")) {
                    sop.setDesc(cursor.getString(7));
                }

                sopdetList.add(sop);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sopdetList;
    }

    /**
     * No ORDER BY, so the list comes in whatever order SQLite returns; use profileSelectList when
     * order matters.
     */
    public List<StructProfile> getAllProfiles() {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        List<StructProfile> profList = new ArrayList<StructProfile>();

        String selectQuery = "SELECT name, url, dsn, profileid FROM profile;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StructProfile profile = new StructProfile();
                profile.setName(cursor.getString(0));
                profile.setURL(cursor.getString(1));
                profile.setDSN(cursor.getString(2));
                profile.setProfileID(cursor.getInt(3));
                profList.add(profile);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return profList;
    }

    /**
     * Returns at most the five newest headers, newest first, by sopheadid.
     */
    public List<StructSophead> getAllSophead() {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        List<StructSophead> shList = new ArrayList<StructSophead>();

        String selectQuery = "SELECT sopheadid, inv_account, del_account, sales_order, date_created, date_sent, quote, prospect, del_name, del_add1, del_add2, " +
                "del_city, del_county, del_postcode, del_country, ref, due_date, delivery_notes, delivery_code FROM sophead " +
                "ORDER BY sopheadid DESC LIMIT 5;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StructSophead sop = new StructSophead();
                sop.setSopheadid(Integer.valueOf(cursor.getString(0)));
                sop.setInvAcc(cursor.getString(1));
                sop.setDelAcc(cursor.getString(2));
                sop.setSalesOrder(cursor.getString(3));
                sop.setDateCreated(cursor.getString(4));
                sop.setDateSent(cursor.getString(5));
                sop.setQuote(Integer.valueOf(cursor.getString(6)));
                sop.setProspect(Integer.valueOf(cursor.getString(7)));
                sop.setDelName(cursor.getString(8));
                sop.setDelAdd1(cursor.getString(9));
                sop.setDelAdd2(cursor.getString(10));
                sop.setDelCity(cursor.getString(11));
                sop.setDelCounty(cursor.getString(12));
                sop.setDelPostcode(cursor.getString(13));
                sop.setDelCountry(cursor.getString(14));
                sop.setRef(cursor.getString(15));
                sop.setDueDate(cursor.getString(16));
                sop.setDeliveryNotes(cursor.getString(17));
                sop.setDeliveryCode(Integer.valueOf(cursor.getString(18)));

                shList.add(sop);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return shList;
    }

    /**
     * With no header for the id the struct keeps its defaults. sopheadid is the primary key, so
     * the loop runs at most once.
     */
    public StructSophead getSophead(int id) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        StructSophead sop = new StructSophead();

        String selectQuery = "SELECT sopheadid, inv_account, del_account, sales_order, date_created, date_sent, quote, prospect, " +
                "del_name, del_add1, del_add2, del_city, del_county, del_postcode, del_country, ref, due_date, delivery_notes, delivery_code FROM sophead " +
                "WHERE sopheadid=" + id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                sop.setSopheadid(Integer.valueOf(cursor.getString(0)));
                sop.setInvAcc(cursor.getString(1));
                sop.setDelAcc(cursor.getString(2));
                sop.setSalesOrder(cursor.getString(3));
                sop.setDateCreated(cursor.getString(4));
                sop.setDateSent(cursor.getString(5));
                sop.setQuote(Integer.valueOf(cursor.getString(6)));
                sop.setProspect(Integer.valueOf(cursor.getString(7)));
                sop.setDelName(cursor.getString(8));
                sop.setDelAdd1(cursor.getString(9));
                sop.setDelAdd2(cursor.getString(10));
                sop.setDelCity(cursor.getString(11));
                sop.setDelCounty(cursor.getString(12));
                sop.setDelPostcode(cursor.getString(13));
                sop.setDelCountry(cursor.getString(14));
                sop.setRef(cursor.getString(15));
                sop.setDueDate(cursor.getString(16));
                sop.setDeliveryNotes(cursor.getString(17));
                sop.setDeliveryCode(Integer.valueOf(cursor.getString(18)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sop;
    }

    /**
     * psize is stored as given rather than taken from pic's length. The handle is closed after the
     * insert, as in profileInsert.
     */
    public boolean pictureInsert(int keyfield, int stockid, byte[] pic, int psize,String date_amended, String date_accessed) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        try {
            String sql = "INSERT INTO picture (keyfield, stockid, picture_size, picture, date_amended, date_accessed) values (?,?,?,?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, keyfield);
            insertStmt.bindLong(2, stockid);
            insertStmt.bindLong(3, psize);
            insertStmt.bindBlob(4, pic);
            insertStmt.bindString(5,date_amended);
            insertStmt.bindString(6,date_accessed);
            insertStmt.executeInsert();
            db.close();
        }
        catch (Exception e) {
            db.close();
            return false;
        }

        return true;
    }

    /**
     * The helper hands back its cached database object, so closing readableDatabase also closes
     * the shared db field; later calls reopen it. A where clause of "" deletes every picture.
     */
    public void clearPicture() {
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        readableDatabase.delete("picture","",null);
        readableDatabase.close();
    }

    /**
     * Pictures come back in keyfield order, and only the first one has its selected flag set,
     * matching the picture getStock shows.
     */
    public List<StructImages> getAllImages(int stockid) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }
        List<StructImages> images = new ArrayList<StructImages>();

        String selectQuery = "SELECT id, stockid, picture_size, picture FROM picture WHERE stockid=" + stockid + " ORDER BY keyfield;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            boolean first = true;
            do {
                StructImages image = new StructImages();
                image.setID(Integer.valueOf(cursor.getString(0)));
                image.setStockid(Integer.valueOf(cursor.getString(1)));
                image.setPictureSize(Integer.valueOf(cursor.getString(2)));
                image.setPicture(cursor.getBlob(3));
                if (first) {
                    image.setSelected(true);
                    first = false;
                }
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return images;
    }

    public void pictureDelete(Integer id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        // An id of 0 removes every picture; any other value removes the pictures of that stockid.
        if (id==0) {
            db.execSQL("DELETE FROM picture;");
        }
        else {
            db.execSQL("DELETE FROM picture WHERE stockid=" + id + ";");
            db.close();
        }
    }

    /**
     * Counts the lines of a header by sopdetid; 0 covers both an empty basket and a query error.
     */
    public Integer getBasketQty(int id) {
        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        int count;
        Cursor cursor;
        try {
            cursor = db.query("sopdet",new String[] {"count(sopdetid)"},"sopheadid=" + id,null,null,null,null);
        }
        catch (Exception e) {
            // Error in Select Statement
            db.close();
            return 0;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
            db.close();
            return count;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * A bulk load step like customerInsert: no reopen or close. A null string field makes
     * bindString throw, which the catch prints and reports as false.
     */
    public boolean sldeliveryInsert(StructSldelivery del) {
        try {
            String sql = "INSERT INTO sldelivery (sldeliveryid, company, account, name, add1, add2, city, county, country,postcode) values (?,?,?,?,?,?,?,?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, del.getSldeliveryid());
            insertStmt.bindLong(2, del.getCompany());
            insertStmt.bindString(3, del.getAccount());
            insertStmt.bindString(4, del.getName());
            insertStmt.bindString(5, del.getAdd1());
            insertStmt.bindString(6, del.getAdd2());
            insertStmt.bindString(7, del.getCity());
            insertStmt.bindString(8, del.getCounty());
            insertStmt.bindString(9, del.getCountry());
            insertStmt.bindString(10, del.getPostcode());
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the delivery addresses of one account in one company, so they can be reloaded.
     */
    public void sldeliveryDelete(Integer company, String accno) {

        db.execSQL("DELETE FROM sldelivery WHERE company=" + company + " AND account='" + escape(accno) + "'");

    }

    public void sldeliveryDeleteAll() {

        db.execSQL("DELETE FROM sldelivery;");

    }

    /**
     * Returns the account's addresses in sldeliveryid order. If a row fails to convert, the error
     * is printed and the list holds the rows read before it.
     */
    public List<StructSldelivery> getAllSldelivery(int com,String accno) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        List<StructSldelivery> allSldeliveryList = new ArrayList<StructSldelivery>(); // Define list

        String selectQuery = "SELECT sldeliveryid, company, account, name, add1, add2, city, county, country, postcode FROM sldelivery WHERE company="
                + com + " AND account='" + escape(accno) + "' ORDER BY sldeliveryid;";

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) { // at least one record exists
                do {
                    StructSldelivery del = new StructSldelivery();
                    del.setSldeliveryid(Integer.valueOf(cursor.getString(0)));
                    del.setCompany(Integer.valueOf(cursor.getString(1)));
                    del.setAccount(cursor.getString(2));
                    del.setName(cursor.getString(3));
                    del.setAdd1(cursor.getString(4));
                    del.setAdd2(cursor.getString(5));
                    del.setCity(cursor.getString(6));
                    del.setCounty(cursor.getString(7));
                    del.setCountry(cursor.getString(8));
                    del.setPostcode(cursor.getString(9));
                    allSldeliveryList.add(del);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        return allSldeliveryList;
    }

    /**
     * Matches sldeliveryid alone, whatever the company or account. The id is copied into the
     * struct only when a row is found, and postcode comes before country in this query's column
     * order.
     */
    public StructSldelivery getSldelivery(int id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        String selectQuery = "SELECT name, add1, add2, city, county, postcode, country FROM sldelivery WHERE sldeliveryid=" + id + ";";

        // get single delivery
        StructSldelivery del = new StructSldelivery();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) { // at least one record exists
                del.setSldeliveryid(id);
                del.setName(cursor.getString(0));
                del.setAdd1(cursor.getString(1));
                del.setAdd2(cursor.getString(2));
                del.setCity(cursor.getString(3));
                del.setCounty(cursor.getString(4));
                del.setPostcode(cursor.getString(5));
                del.setCountry(cursor.getString(6));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        return del;
    }

    /**
     * The code is bound as a number; the column's TEXT affinity stores it as text, and
     * getAllDelivery and getDelivery parse it back with Integer.valueOf.
     */
    public boolean deliveryInsert(StructDelivery del) {
        try {
            String sql = "INSERT INTO delivery (deliveryid, code, name) values (?,?,?)";
            insertStmt = db.compileStatement(sql);
            insertStmt.bindLong(1, del.getDeliveryid());
            insertStmt.bindLong(2, del.getCode());
            insertStmt.bindString(3, del.getName());
            insertStmt.executeInsert();
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    public void deliveryDelete() {

        db.execSQL("DELETE FROM delivery;");

    }

    /**
     * Lists all delivery methods in deliveryid order.
     */
    public List<StructDelivery> getAllDelivery() {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        List<StructDelivery> allDeliveryList = new ArrayList<StructDelivery>(); // Define list

        String selectQuery = "SELECT deliveryid, code, name FROM delivery ORDER BY deliveryid;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                StructDelivery del = new StructDelivery();
                del.setDeliveryid(Integer.valueOf(cursor.getString(0)));
                del.setCode(Integer.valueOf(cursor.getString(1)));
                del.setName(cursor.getString(2));
                allDeliveryList.add(del);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return allDeliveryList;
    }

    /**
     * The argument is compared with code, not deliveryid, so it takes the delivery_code kept on
     * customers and headers. With no match, the struct keeps its defaults.
     */
    public StructDelivery getDelivery(int id) {

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        String selectQuery = "SELECT deliveryid, code, name FROM delivery WHERE code=" + id + ";";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // get single delivery
        StructDelivery del = new StructDelivery();
        if (cursor.moveToFirst()) {
            del.setDeliveryid(Integer.valueOf(cursor.getString(0)));
            del.setCode(Integer.valueOf(cursor.getString(1)));
            del.setName(cursor.getString(2));
        }
        cursor.close();
        db.close();

        return del;
    }

    /**
     * Closes the shared handle if it exists; the next method that checks isOpen reopens it.
     */
    public void closeDB() {
        if (db!=null) {
            db.close();
        }
    }

}
