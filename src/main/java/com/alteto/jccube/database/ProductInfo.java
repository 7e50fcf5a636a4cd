/*
 * Maps a product row of tb_product_history through ORMLite and, being Serializable, can also be
 * passed whole in an Intent or Bundle.
 */
package com.alteto.jccube.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product as search results list it and as the details screen keeps it in the history.
 */
@DatabaseTable(tableName = "tb_product_history")
public class ProductInfo implements Serializable {

    /**
     * The row id is generated on insert and is unrelated to guid or code; nothing here stops the
     * same guid being saved twice.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String guid;
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;
    @DatabaseField
    private String cat2;
    @DatabaseField
    private String contentType;
    @DatabaseField
    private String des;
    @DatabaseField
    private String thumb;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCat2(String cat2) {
        this.cat2 = cat2;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
