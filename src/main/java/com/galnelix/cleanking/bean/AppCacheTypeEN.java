/*
 * OrmLite row of the type_en table, with _id as primary key and t_name mapped to name.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_en")
public class AppCacheTypeEN {
    @DatabaseField(columnName = "_id", id = true)
    public int id;

    @DatabaseField(columnName = "t_name")
    public String name;
}
