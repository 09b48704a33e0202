/*
 * Keeps the app's local SQLite store of person registrations, check-in logs, place lookup lists
 * and employees. Person rows and log rows are inserted with issend set to 0, and
 * getperson_personlog and Countnew read only rows still at 0, flattening each into a
 * '*!'-separated data string. A person's picture is written in a second step by addpicture, which
 * needs the id returned by the insert. getprovince, getMunicipality and getBarangay put a 'Nothing
 * Selected' placeholder first. Every read method catches any exception and returns what it had
 * gathered, so an empty list, "" or 0 can mean either no rows or a failed query.
 */
package com.evnotra.bpd.agusanqr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * In tblperson, ischeck1 and ischeck2 hold the text "0" or "1", issend 0 marks a row not yet sent,
 * and picture stays empty until addpicture fills it after the insert.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 2;
    // Database Name
    public static final String DATABASE_NAME = "covidqr.db";

    // Table definitions
    public static final String CreatePerson = " CREATE TABLE tblperson(id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            "lname  TEXT ,fname  TEXT ,mname  TEXT ,cpnumber  TEXT ,email  TEXT ," +
            "provincecode  TEXT ,muncode  TEXT ,barangay  TEXT ,purok  TEXT ,street  TEXT ,ischeck1  TEXT ," +
            "ischeck2  TEXT ,picture  BLOB ,swipeid  INTEGER ,age  TEXT ,civilstatus  TEXT ,issend  INTEGER );";

    public String DropTblPerson = "DROP TABLE IF EXISTS tblperson";
    /**
     * Each log row keeps the caller's strdata as given, plus a datetime string built by
     * NewPersonLog at insert time.
     */
    public static final String CreatePersonLog = " CREATE TABLE tblpersonlog(id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            "strdata  TEXT ,establishment  TEXT ,temperature  TEXT ,datetime  TEXT ,issend  INTEGER );";
    public String DropTblPersonLog = "DROP TABLE IF EXISTS tblpersonlog";
    public static final String CreateProvince = " CREATE TABLE province(provincecode  TEXT ," +
            "provincename  TEXT );" ;
    public String DropTblProvince = "DROP TABLE IF EXISTS province";
    /**
     * A municipality belongs to a province through provincecode, and getMunicipality filters on
     * that column.
     */
    public static final String CreateMunicipality = " CREATE TABLE municipality(muncode  TEXT ," +
            "provincecode  TEXT ,municipalityname  TEXT );";
    public String DropTblMun = "DROP TABLE IF EXISTS municipality";
    /**
     * Barangays have no code column of their own, so a barangay is known only by its name within a
     * municipalitycode.
     */
    public static final String CreateBarangay = " CREATE TABLE barangay(provincecode  TEXT ," +
            "municipalitycode  TEXT ,barangay  TEXT );";
    public String DropTblBrgy = "DROP TABLE IF EXISTS barangay";
    /**
     * Employees are looked up by name through getEmployee, which hands back swipeid as the id.
     */
    public static final String CreateEmployee = " CREATE TABLE tbl_employee(swipeid  INTEGER ," +
            "name  TEXT );";
    public String DropTblEmployee = "DROP TABLE IF EXISTS tbl_employee";

    /**
     * SQLiteOpenHelper opens the file only on the first getReadableDatabase or getWritableDatabase
     * call, so this log line runs even when nothing has been opened yet.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e("DATABASE OPERATION", "DATABASE CREATED/OPENED..");
    }

    /**
     * Runs only when the database file does not exist yet, on the first open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        db.execSQL(CreatePerson);
        db.execSQL(CreatePersonLog);
        db.execSQL(CreateProvince);
        db.execSQL(CreateMunicipality);
        db.execSQL(CreateBarangay);
        db.execSQL(CreateEmployee);


        Log.e("DATABASE OPERATION" , "TABLE ONCREATE..");
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION; every table is dropped, so all
     * stored rows, pictures and lookup data are lost. IF EXISTS lets the drops succeed even when a
     * table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(DropTblPerson);
        db.execSQL(DropTblPersonLog);
        db.execSQL(DropTblProvince);
        db.execSQL(DropTblMun);
        db.execSQL(DropTblBrgy);
        db.execSQL(DropTblEmployee);

        // Recreating the tables must follow the drops, or every later query would fail on a
        // missing table.
        onCreate(db);
        Log.e("DATABASE OPERATION" , "TABLE Upgrade..");
    }





    /**
     * execSQL returns no rows, so only a success flag comes back; any exception turns into false
     * with no detail.
     */
    public Boolean TextQuery(String SQLQuery) {
        Boolean flag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(SQLQuery);

            flag= true;
        } catch (Exception e) {flag= false;}
        return flag;
    }


    /**
     * Returns the row id from insert, which is -1 if the insert fails; in that case addpicture's
     * update matches no row.
     */
    public long NewPerson(String lname , String fname ,
                          String mname , String cpnumber , String email ,
                          String provincecode , String muncode , String barangay ,
                          String purok , String street , boolean ischeck1 , boolean ischeck2 , byte[] picture ,
                          Boolean ispgas , int swipeid ,String age , String civilstatus

    ) {
        // The flags are stored as "1"/"0" text so they drop straight into the concatenated data
        // string read by getperson_personlog.
        String is1 = "0";
        String is2 = "0";
        if (!ischeck1) {
            is1 = "0";
        }
        else {
            is1 = "1";
        }
        if (!ischeck2) {
            is2 = "0";
        }
        else {
            is2 = "1";
        }


        Integer swipeid2 = 0;
        // swipeid is kept only when ispgas is set. Otherwise it is 0, and a 0 makes
        // getperson_personlog leave swipeid out of the data string.
        if (ispgas) {
            swipeid2 = swipeid;
        }
        else {
            swipeid2 = 0;
        }


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lname", lname);
        values.put("fname", fname);
        values.put("mname", mname);
        values.put("cpnumber", cpnumber);
        values.put("email", email);
        values.put("provincecode", provincecode);
        values.put("muncode", muncode);
        values.put("barangay", barangay);
        values.put("purok", purok);
        values.put("street", street);
        values.put("ischeck1", is1);
        values.put("ischeck2", is2);
        values.put("issend", 0);
        values.put("swipeid", swipeid2);
        values.put("age", age);
        values.put("civilstatus", civilstatus);
        // The insert leaves picture empty; it is written afterwards by id.
        long newid = db.insert("tblperson", null, values);
        if(picture !=  null) {
            addpicture(picture , newid);
        }

        return (newid);

    }





    /**
     * Example: a 500,000-byte picture gives 488 KB and is stored unchanged; a 1,200,000-byte
     * picture gives 1171 KB, so it is decoded, scaled and re-encoded as PNG in the loop until the
     * result is at most 800 KB.
     */
    public void addpicture(byte[] picture , long id) {

       // size in KB, truncated to a whole number
       float kb = picture.length / 1024;
        Log.e("actual" , "" + kb);
       byte[] storedPicture;

       // Images of at most 800 KB are stored as given, without decoding.
       if(kb <= 800) {
           storedPicture =  picture;

       }else {
           Bitmap bmp = BitmapFactory.decodeByteArray(picture, 0, picture.length);
           // The loop always runs at least once here, because kb is above 800 on entry, so
           // storedPicture is set before the update below.
           storedPicture = null;

           // shrink and re-encode until the image is at most 800 KB
           while (kb > 800) {

               bmp = getResizedBitmap(bmp);
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               // PNG is lossless, and Android ignores the quality argument for it, so the size
               // drops only through the smaller dimensions.
               bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
               storedPicture = baos.toByteArray();
                kb = storedPicture.length / 1024;

                Log.e("size" , "" + kb);



            }


           }

        // A failed update is silently dropped, leaving the row with no picture and the caller
        // unaware.
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("picture", storedPicture);
            // id is a long, so the where clause is always a plain number.
            String where = "id = " + id;
            db.update("tblperson", cv, where, null);
        }catch (Exception e){}


    }

    /**
     * Scales so the longer side becomes 500 px and keeps the aspect ratio. Example: 2000x1000
     * gives ratio 2.0 and returns 500x250; 1000x2000 gives ratio 0.5 and returns 250x500. A square
     * image takes the else branch and becomes 500x500. Images smaller than 500 px are scaled up.
     */
    public Bitmap getResizedBitmap(Bitmap image) {
        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();

        int maxSize = 500;

        float bitmapRatio = (float) bitmapWidth / bitmapHeight;
        if (bitmapRatio > 1) {
            bitmapWidth = maxSize;
            bitmapHeight = (int) (bitmapWidth / bitmapRatio);
        } else {
            bitmapHeight = maxSize;
            bitmapWidth = (int) (bitmapHeight * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true);
    }




    /**
     * Returns exactly what executeInsert returns.
     */
    public Boolean ExecuteArrayList(ArrayList<String> queries) {

        Boolean finalflag = false;
        SQLiteDatabase db = this.getWritableDatabase();

            if (executeInsert(queries)) {
                finalflag = true;
            } else {
                finalflag = false;
            }

        return finalflag;

    }

    /**
     * The statements run in list order without a transaction. If one throws, the loop stops there,
     * earlier statements stay applied, and the result is false.
     */
    public Boolean executeInsert(ArrayList<String> queries) {
        Boolean flag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Log.e("nag try" , "nag try siya");

            for (String query : queries) {
                db.execSQL(query);
            }
            flag = true;
        } catch (Exception e) {flag = false;}
        Log.e("" , "" + flag);
        return flag;

    }

    /**
     * Because id is a long, the concatenated where clause is always a plain number. The result is
     * null when no row matches, the picture is empty or the query fails. If several rows matched,
     * the last blob read would win.
     */
    public byte[] getImage(long id) {
        String q = "select picture from tblperson where id = " + id   ;
        byte[] f = null;

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {

                    f = cursor.getBlob(cursor.getColumnIndex("picture"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
            Log.e("" , "" + ex);

        }

        return(f);
    }



    public long NewPersonLog(String strdata , String establishment , String temperature) {


        // Uses a 12-hour clock with an AM/PM marker, formatted in the device's default locale, so
        // the marker text follows that locale.
        String time = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.getDefault()).format(new Date());

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("strdata", strdata);
        values.put("establishment", establishment);
        values.put("temperature", temperature);
        values.put("datetime", time);
        values.put("issend", 0);

        long newid = db.insert("tblpersonlog", null, values);

        return (newid);

    }


    /**
     * Unions the unsent rows of both tables. Origin "1" marks a tblperson id and "2" marks a
     * tblpersonlog id, and because origin differs the UNION never merges a person row with a log
     * row. A person's data string has 14 '*!'-separated fields, ending in age and civilstatus.
     * When swipeid is above 0 it comes before age, giving 15 fields. A log's data string has 4
     * fields. In SQLite, concatenating a NULL column with || yields NULL, so any null column makes
     * that row's data null. The picture is never included.
     */
    public ArrayList<infomodel> getperson_personlog () {
        ArrayList<infomodel> people = new ArrayList<>();


        String q = "select id , lname || ',' || fname || ' ' || mname as name , lname || '*!' || fname || '*!' || mname || '*!' || cpnumber || '*!' || email || '*!' || provincecode || '*!' || muncode || '*!' || barangay || '*!' || purok || '*!' || street || '*!' || ischeck1 || '*!' || ischeck2 || '*!' ||  CASE WHEN swipeid > 0 THEN swipeid || '*!' || age || '*!' || civilstatus ELSE age || '*!' || civilstatus END  as data ,'1' as origin   from tblperson where issend = 0 UNION  select id ,  id || '-' || datetime  as name , strdata || '*!' ||  establishment || '*!' || temperature || '*!' || datetime as data ,'2' as origin   from tblpersonlog where issend = 0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {
                    infomodel p = new infomodel();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    String origin = cursor.getString(cursor.getColumnIndex("origin"));
                    p.setId(id);
                    p.setName(name);
                    p.setData(data);
                    p.setOrigin(origin);
                    // Status starts as a single space for every row.
                    p.setStatus(" ");


                    people.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (people);

    }

    /**
     * Adds the unsent counts of both tables. UNION ALL is needed because with plain UNION two
     * equal counts, such as 3 and 3, would collapse into one row and the sum would be 3 instead of
     * 6.
     */
    public int Countnew() {
        int f = 0;

        String q = "select sum(a.c)  as ss from (select count(*) as c from  tblperson where issend =  0  union all   select count(*) as c from   tblpersonlog where issend = 0) as a ";

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {

                    f = cursor.getInt(cursor.getColumnIndex("ss"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
            Log.e("" , "" + ex);

        }

        return(f);
    }

    /**
     * The placeholder with code "0" always comes first, followed by provinces sorted by name. On a
     * failed query the list holds only the placeholder.
     */
    public ArrayList<provincemodel> getprovince () {
        ArrayList<provincemodel> province = new ArrayList<>();

        provincemodel p00 = new provincemodel();
        p00.setProvincecode("0");
        p00.setProvincename("Nothing Selected");
        province.add(p00);


        String q = "select provincecode,provincename from province     order by provincename ";
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {
                    provincemodel p = new provincemodel();
                    String provincecode = cursor.getString(cursor.getColumnIndex("provincecode"));
                    String provincename = cursor.getString(cursor.getColumnIndex("provincename"));

                    p.setProvincecode(provincecode);
                    p.setProvincename(provincename);

                    province.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (province);

    }




    /**
     * Has no placeholder, and returns only the row or rows whose code equals the fixed '1603'. The
     * list is empty if there is none.
     */
    public ArrayList<provincemodel> getprovince2 () {
        ArrayList<provincemodel> province = new ArrayList<>();


        String q = "select provincecode,provincename from province  where provincecode = '1603'   order by provincename ";
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {
                    provincemodel p = new provincemodel();
                    String provincecode = cursor.getString(cursor.getColumnIndex("provincecode"));
                    String provincename = cursor.getString(cursor.getColumnIndex("provincename"));

                    p.setProvincecode(provincecode);
                    p.setProvincename(provincename);

                    province.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (province);

    }




    /**
     * The province code is bound as a parameter, not concatenated. String.valueOf turns a null
     * argument into the text "null", so a null code matches no rows instead of throwing.
     */
    public ArrayList<municipalitymodel> getMunicipality (String provincecode) {
        ArrayList<municipalitymodel> municipality = new ArrayList<>();
        municipalitymodel p00 = new municipalitymodel();
        p00.setMunicipalitycode("0");
        p00.setMunicipality("Nothing Selected");
        municipality.add(p00);


        String q = "select muncode,municipalityname from municipality  where provincecode = ?   order by municipalityname ";
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(provincecode)});
            if (cursor.moveToFirst()) {
                do {

                    municipalitymodel p = new municipalitymodel();
                    String muncode = cursor.getString(cursor.getColumnIndex("muncode"));
                    String municipalityname = cursor.getString(cursor.getColumnIndex("municipalityname"));

                    p.setMunicipalitycode(muncode);
                    p.setMunicipality(municipalityname);

                    municipality.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (municipality);

    }


    /**
     * The placeholder sets only the barangay name, since barangay rows carry no code.
     */
    public ArrayList<barangaymodel> getBarangay (String municipalitycode) {
        ArrayList<barangaymodel> barangay = new ArrayList<>();
        barangaymodel p00 = new barangaymodel();
        p00.setBarangay("Nothing Selected");
        barangay.add(p00);

        String q = "select barangay  from barangay  where municipalitycode = ?   order by barangay ";
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(municipalitycode)});
            if (cursor.moveToFirst()) {
                do {
                    barangaymodel p = new barangaymodel();
                    String barangay2 = cursor.getString(cursor.getColumnIndex("barangay"));

                    p.setBarangay(barangay2);

                    barangay.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (barangay);

    }




    /**
     * Returns 0 both for an empty province table and for a failed query.
     */
    public int countprovince() {
        int f = 0;

        String q = " select count(*) as ss  from  province ";

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, null);
            if (cursor.moveToFirst()) {
                do {

                    f = cursor.getInt(cursor.getColumnIndex("ss"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
            Log.e("" , "" + ex);

        }

        return(f);
    }


    /**
     * Returns "" when no province matches. If several rows share the code, the last one read wins.
     */
    public String getProvDesc(String provincecode) {
        String f = "";

        String q = "select provincename from province  where provincecode = ?";

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(provincecode)});
            if (cursor.moveToFirst()) {
                do {

                    f = cursor.getString(cursor.getColumnIndex("provincename"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {

        }

        return(f);
    }




    /**
     * Works like getProvDesc on the municipality table: "" on no match, and the last row wins on
     * duplicates.
     */
    public String getMunDesc(String muncode) {
        String f = "";

        String q = "select municipalityname from municipality  where muncode = ?";

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(muncode)});
            if (cursor.moveToFirst()) {
                do {

                    f = cursor.getString(cursor.getColumnIndex("municipalityname"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {

        }

        return(f);
    }



    /**
     * Substring match through LIKE '%' || ? || '%': an empty word returns every employee, % and _
     * inside word act as wildcards, and SQLite's LIKE ignores ASCII case by default. The infomodel
     * is reused with id holding swipeid and data holding the name; name and origin are left unset.
     */
    public ArrayList<infomodel> getEmployee(String word) {
        ArrayList<infomodel> employee = new ArrayList<>();


        String q = "select swipeid,name from tbl_employee  where name like '%' || ? || '%'    order by name ";

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(word)});
            if (cursor.moveToFirst()) {
                do {
                    infomodel p = new infomodel();
                    int id = cursor.getInt(cursor.getColumnIndex("swipeid"));
                    String data = cursor.getString(cursor.getColumnIndex("name"));

                    p.setId(id);
                    p.setData(data);

                    employee.add(p);
                } while (cursor.moveToNext());
            }

            cursor.close();

            db.close();

        } catch (Exception ex) {
        }
        return (employee);

    }




}
