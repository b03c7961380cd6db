/*
 * OrmLite row of the path table, with _id as primary key and path read as stored.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "path")
public class AppFolderPath {
    @DatabaseField(columnName = "_id", id = true)
    public int id;

    @DatabaseField(columnName = "path")
    public String path;
}
