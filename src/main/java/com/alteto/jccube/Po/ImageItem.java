/*
 * Maps one row of tb_image_item through ORMLite, each annotated field a column; being
 * Serializable, an item can travel in a fragment's arguments, as SingleImageHorizontalFragment
 * does.
 */
package com.alteto.jccube.Po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One image (or pdf) of a product: url is the picture in the screen's size, lUrl the large one.
 */
@DatabaseTable(tableName = "tb_image_item")
public class ImageItem implements Serializable {

    /**
     * id = true makes this the primary key, supplied by the caller rather than generated, so two
     * items with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String format;
    @DatabaseField
    private String url;
    @DatabaseField
    private String thumb;
    @DatabaseField
    private String lUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getlUrl() {
        return lUrl;
    }

    public void setlUrl(String lUrl) {
        this.lUrl = lUrl;
    }
}
