/*
 * OrmLite row of the path table keyed by _id; only id carries a @DatabaseField annotation, path
 * does not.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * scanAD对象
 */
@DatabaseTable(tableName = "path")
public class ScanAD {

    @DatabaseField(columnName = "_id", id = true)
    public int id;
    public String path;
}
