/*
 * Upgrades the schema while keeping the rows. Each table that exists is first copied into a table
 * named with the _TEMP suffix, then the listener drops and recreates all tables, and then the
 * columns that both the old and new tables share are copied back before each temporary table is
 * dropped. The temporary copies must be made before the listener drops anything, or the rows would
 * be lost.
 */
package com.zalmevik.conference.record;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades the schema and keeps the rows: each table is copied to a temporary table, all tables
 * are dropped and created anew, and the columns both versions have are copied back.
 */
public class MigrationHelper {
    private static final String TEMP_SUFFIX = "_TEMP";

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            configs.add(config);
            // Removes a temporary table left over from an earlier run that stopped partway, so the
            // CREATE below does not fail.
            db.execSQL("DROP TABLE IF EXISTS \"" + config.tablename + TEMP_SUFFIX + "\"");
            // A table that does not exist yet has no columns and gets no temporary copy.
            if (columns(db, config.tablename).size() > 0) {
                db.execSQL("CREATE TABLE \"" + config.tablename + TEMP_SUFFIX + "\" AS SELECT * FROM \"" + config.tablename + "\"");
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (DaoConfig config : configs) {
            String temp = config.tablename + TEMP_SUFFIX;
            List<String> old = columns(db, temp);
            // Tables that were new in this version have nothing to restore.
            if (old.isEmpty()) {
                continue;
            }
            StringBuilder kept = new StringBuilder();
            // Example: old columns A, B, C and new columns A, B, D give INSERT (A, B) SELECT A, B;
            // D takes its default and C is dropped.
            for (String column : config.allColumns) {
                if (old.contains(column)) {
                    kept.append(kept.length() == 0 ? "" : ",").append('"').append(column).append('"');
                }
            }
            // With no shared columns, nothing is copied back, but the temporary table is still
            // dropped.
            if (kept.length() > 0) {
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + kept + ") SELECT " + kept + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return names;
    }

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }
}
