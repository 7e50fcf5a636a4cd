/*
 * Opens the app's SQLite database through a single ORMLite helper made from the application
 * context. It creates the four entity tables when the file is new, and when the version rises it
 * drops them all and creates them again, so every stored row is lost on upgrade. Any SQLException
 * in either step becomes an IllegalStateException.
 */
package com.alteto.jccube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alteto.jccube.Po.ImageItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "jccube.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Both onCreate and onUpgrade walk this array, so a new entity is added here, and existing
     * installs get its table only after DATABASE_VERSION is raised.
     */
    private static final Class<?>[] TABLES = {ProductInfo.class, SearchKey.class, AppVersion.class, ImageItem.class};

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
