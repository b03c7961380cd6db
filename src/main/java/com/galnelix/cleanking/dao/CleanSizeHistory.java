/*
 * ORMLite entity for the clean_size_history table: dateStr is the primary key, date is stored as a
 * unique yyyy-MM-dd string, and size is an indexed column.
 */
package com.galnelix.cleanking.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 历史垃圾的表，每条记录对应一个日期的垃圾总大小
 */
@DatabaseTable(tableName = "clean_size_history")
public class CleanSizeHistory {

    @DatabaseField(id = true)
    public String dateStr;

    @DatabaseField(columnName = "date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd", unique = true)
    public Date date;

    @DatabaseField(index = true)
    public long size;

}
