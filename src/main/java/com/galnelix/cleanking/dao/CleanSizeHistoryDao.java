/*
 * Records how many bytes were cleaned on each calendar day, one CleanSizeHistory per day. Each
 * record is keyed by the date formatted as "yyyy-MM-dd", and getTotalSize sums all of them.
 * addSize reads today's record, or a new zero one, adds to it and writes it back. init must run
 * first so the dao from DatabaseHelper is set. A failed save posts SaveFailedEvent on the default
 * EventBus.
 */
package com.galnelix.cleanking.dao;

import de.greenrobot.event.EventBus;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galnelix.cleanking.event.SaveFailedEvent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CleanSizeHistoryDao {
    private static CleanSizeHistoryDao instance;
    private Dao<CleanSizeHistory, String> dao;
    private Context context;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private CleanSizeHistoryDao() {

    }
    public static CleanSizeHistoryDao getInstance() {
        if(instance == null) {
            instance = new CleanSizeHistoryDao();
        }
        return instance;
    }

    /**
     * Any two times on the same day format to the same key, so they find the same record.
     */
    public CleanSizeHistory getHistory(Date date) {
        CleanSizeHistory history = null;
        try {
            history = dao.queryForId(dateFormat.format(date));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // When no record exists or the query failed, this returns a new zero-size record that is
        // not yet saved. It is stored only when save is called.
        if(history == null) {
            history = new CleanSizeHistory();
            history.date = date;
            history.dateStr = dateFormat.format(date);
            history.size = 0L;
        }
        return history;
    }
    public long getTotalSize() {
        QueryBuilder<CleanSizeHistory, String> qb = dao.queryBuilder();
        // The query selects only "sum(size)", so queryRawValue returns the total as one long. Any
        // SQLException makes the method return 0.
        qb.selectRaw("sum(size) as total");
        try {
            return dao.queryRawValue(qb.prepareStatementString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds size to today's stored value and saves it. For example, two calls of 100 and 50 on one
     * day leave 150 in that day's record.
     */
    public void addSize(long size) {
        CleanSizeHistory history = getToday();
        history.size += size;
        save(history);
    }

    public CleanSizeHistory getToday() {

        return getHistory(Calendar.getInstance().getTime());
    }

    public void init(Context context) {
        this.context = context;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dao = helper.getHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean save(CleanSizeHistory history) {
        try {
            // createOrUpdate writes by the date-string id, so it replaces the existing row for
            // that day and does not add a second one.
            dao.createOrUpdate(history);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SaveFailedEvent());
        }
        return false;
    }
}
