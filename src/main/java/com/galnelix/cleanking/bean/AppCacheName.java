/*
 * OrmLite row: id maps to the _id column, alongside pname.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;

public class AppCacheName {
    @DatabaseField(columnName = "_id")
    public int id;

    @DatabaseField
    public String pname;

}
