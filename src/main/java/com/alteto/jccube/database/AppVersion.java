/*
 * Maps a row of tb_app_version through ORMLite; the id is generated on insert, so each saved
 * instance adds a row and the same verCode can be stored more than once.
 */
package com.alteto.jccube.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A version the user chose to ignore in the update dialog.
 */
@DatabaseTable(tableName = "tb_app_version")
public class AppVersion {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int verCode;

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }
}
