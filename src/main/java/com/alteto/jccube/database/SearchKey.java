/*
 * Maps a row of tb_search_key through ORMLite; the key column has no uniqueness constraint, so the
 * same term can be stored more than once.
 */
package com.alteto.jccube.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search term the user opened a result with; the newest has the highest id.
 */
@DatabaseTable(tableName = "tb_search_key")
public class SearchKey {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
