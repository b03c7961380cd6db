/*
 * OrmLite row of the type_zh table, with _id as primary key and t_name mapped to name.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_zh")
public class AppCacheTypeCH {

    @DatabaseField(columnName = "_id", id = true)
    public int id;

    @DatabaseField(columnName = "t_name")
    public String name;

}
