/*
 * OrmLite row of the path table whose path column is held as pathEncrypt. getPath runs it through
 * DesCipher.decrypt on every call and caches nothing.
 */
package com.galnelix.cleanking.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galnelix.cleanking.util.crypto.DesCipher;

@DatabaseTable(tableName = "path")
public class AppCachePath {
    @DatabaseField(columnName = "_id")
    public int id;

    @DatabaseField(columnName = "path")
    public String pathEncrypt;


    public String getPath() {
        return DesCipher.decrypt(pathEncrypt);
    }
}
