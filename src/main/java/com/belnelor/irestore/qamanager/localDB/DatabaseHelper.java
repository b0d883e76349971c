package com.belnelor.irestore.qamanager.localDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store, for work offline: the ids of the jobs the list has shown (the offline
 * list picks these jobs out of Firebase), the question sets and targeted templates of each
 * inspection type, and the photos an inspection or deficiency submit has queued for upload.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops every table, so stored job ids, question sets,
     * templates and queued photos are all lost.
     */
    private static final String DATABASE_NAME = "qamanager.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_JOBS = "jobs";
    private static final String TABLE_QUESTIONS = "questions";
    /**
     * The spelling is part of the stored schema; onCreate runs only for a new file, so renaming it
     * without an upgrade leaves existing installs querying a table that isn't there.
     */
    private static final String TABLE_TEMPLETES = "templetes";
    private static final String TABLE_IMAGES = "images";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE is what keeps repeated insertJob calls to one row, and the AUTOINCREMENT id
        // records first-stored order for getAllJobs.
        db.execSQL("CREATE TABLE " + TABLE_JOBS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT UNIQUE NOT NULL)");
        // inspection_key is not unique, so every add under a key appends a row; readers take the
        // newest by id.
        db.execSQL("CREATE TABLE " + TABLE_QUESTIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, inspection_key TEXT,"
                + " comp_type_id TEXT, qua_type_id TEXT, comp_questions TEXT, qua_questions TEXT, role TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TEMPLETES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, inspection_key TEXT, tar_array TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IMAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, image_group TEXT,"
                + " image_name TEXT, image_path TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table refers to another, so the drop order does not matter.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOBS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLETES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        // Recreates the tables empty at the current schema.
        onCreate(db);
    }

    /**
     * Stores a job id once; the list stores every id it receives on each load, so an id already
     * stored is left as it is.
     */
    public void insertJob(String jobId) {
        // A null id is dropped here rather than sent to the NOT NULL column.
        if (jobId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("job_id", jobId);
        // On a duplicate the existing row, and with it its id and place in the order, stays as it
        // was; the -1 returned then is not checked.
        getWritableDatabase().insertWithOnConflict(TABLE_JOBS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Every stored job, in the order the ids were first stored.
     */
    public List<Job> getAllJobs() {
        List<Job> jobs = new ArrayList<>();
        // Ordered by the row id, so an id stored again keeps its first place.
        Cursor cursor = getReadableDatabase().query(TABLE_JOBS, new String[]{"job_id"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                jobs.add(new Job(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return jobs;
    }

    /**
     * Stores the compliance and quality question lists (JSON arrays as text) of one inspection
     * type, or of one targeted template, under its key.
     */
    public void addQuestions(String key, String compTypeId, String quaTypeId, String compQuestions,
                             String quaQuestions, String role) {
        ContentValues values = new ContentValues();
        values.put("inspection_key", key);
        values.put("comp_type_id", compTypeId);
        values.put("qua_type_id", quaTypeId);
        values.put("comp_questions", compQuestions);
        values.put("qua_questions", quaQuestions);
        values.put("role", role);
        // A plain insert: storing under a key already present adds a second row instead of
        // replacing, and the reader's id DESC order makes the latest one win. The type ids and
        // role are stored but never read back here.
        getWritableDatabase().insert(TABLE_QUESTIONS, null, values);
    }

    /**
     * The question sets stored under the key, newest first, so index 0 is the one stored last.
     */
    public List<Questions> getAllInProInsQuestions1(String key) {
        List<Questions> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_QUESTIONS,
                new String[]{"inspection_key", "comp_questions", "qua_questions"},
                "inspection_key = ?", keyArgs(key), null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new Questions(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every question set stored under the row's key, so a caller that deletes while
     * walking the list clears the key in one call.
     */
    public void deleteInspections(Questions questions) {
        // Deletes by key, not by row id, so every set under that key goes at once.
        getWritableDatabase().delete(TABLE_QUESTIONS, "inspection_key = ?", keyArgs(questions.key));
    }

    /**
     * Stores the targeted templates list (a JSON array as text) under the targeted inspection's
     * key.
     */
    public void addTempletesNew(String key, String templetes) {
        ContentValues values = new ContentValues();
        values.put("inspection_key", key);
        values.put("tar_array", templetes);
        // Appends like addQuestions; repeated adds under one key pile up, newest read first.
        getWritableDatabase().insert(TABLE_TEMPLETES, null, values);
    }

    /**
     * The template lists stored under the key, newest first.
     */
    public List<Templetes> getAllTempletes(String key) {
        List<Templetes> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_TEMPLETES, new String[]{"inspection_key", "tar_array"},
                "inspection_key = ?", keyArgs(key), null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new Templetes(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every template list stored under the row's key.
     */
    public void deleteTempletes(Templetes templetes) {
        getWritableDatabase().delete(TABLE_TEMPLETES, "inspection_key = ?", keyArgs(templetes.key));
    }

    /**
     * Records a photo a submit has handed to the uploader: its group (the ticket or inspection id,
     * with a suffix naming the question kind), name, local path and upload status ("NO" until
     * uploaded). True when the row was stored.
     */
    public boolean insertData(String group, String imageName, String path, String status) {
        ContentValues values = new ContentValues();
        values.put("image_group", group);
        values.put("image_name", imageName);
        values.put("image_path", path);
        values.put("status", status);
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        return getWritableDatabase().insert(TABLE_IMAGES, null, values) != -1;
    }

    /**
     * One stored question set: the compliance and quality question lists of an inspection type.
     */
    public static class Questions {
        /**
         * Package-private because the delete methods read key directly.
         */
        String key, comp_questions, qua_questions;

        Questions(String key, String comp_questions, String qua_questions) {
            this.key = key;
            this.comp_questions = comp_questions;
            this.qua_questions = qua_questions;
        }

        public String getComp_questions() {
            return comp_questions;
        }

        public String getQua_questions() {
            return qua_questions;
        }
    }

    /**
     * One stored list of targeted inspection templates.
     */
    public static class Templetes {
        String key, ttar_array;

        Templetes(String key, String ttar_array) {
            this.key = key;
            this.ttar_array = ttar_array;
        }

        public String getTtar_array() {
            return ttar_array;
        }
    }

    /** Selection arguments for a key; a missing key matches nothing stored. */
    private static String[] keyArgs(String key) {
        // SQLiteDatabase rejects a null bind argument, so a null key is mapped before binding.
        return new String[]{key == null ? "" : key};
    }
}
