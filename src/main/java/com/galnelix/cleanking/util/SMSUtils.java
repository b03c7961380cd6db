/*
 * Reads SMS data and contact names through content providers. getThreads lists conversations from
 * the threads table. For each thread it calls getPhoneNum to get the address and SMS row count,
 * and getContactNameFromPhoneNum to turn that address into a display name. getSMSMsgs and
 * getSMSCount query a single thread's messages directly. No state is kept between calls; each
 * method runs its own query.
 */
package com.galnelix.cleanking.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galnelix.cleanking.bean.SMSMsg;
import com.galnelix.cleanking.bean.SMSThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 辅助类
 *
 */
public class SMSUtils {

    /**
     * 通过电话号码取得联系人姓名(当一个号码被存了多个用户名,或一个用户有多个号码时有可能取错)
     *
     * @return 返回联系人姓名
     */
    public static String getContactNameFromPhoneNum(Context context, String strNumber) {
        // Returns "" for an empty number, for no match, or when any exception is raised.
        if (TextUtils.isEmpty(strNumber)) {
            return "";
        }
        // Any failure inside the lookup, such as a missing permission or a null cursor, is caught
        // and gives "".
        try {
            // Stays "" unless the lookup returns at least one row.
            String strContactName = "";
            //生成URI
            Uri designatedContactUri = Uri
                    .parse("content://com.android.contacts/phone_lookup/" + Uri.encode(strNumber));
            //先取得给定phone的联系人ID
            Cursor contactIDCursor = context
                    .getContentResolver()
                    .query(designatedContactUri,
                            null,
                            null,
                            null,
                            null);
            // Only the first matching contact is used.
            if (contactIDCursor.moveToFirst()) {
                // Only the DISPLAY_NAME of the first matching row becomes the result; contactID is
                // read but not returned.
                strContactName = contactIDCursor.
                        getString(contactIDCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                long contactID = contactIDCursor
                        .getLong(contactIDCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                contactIDCursor.close();
            }

            contactIDCursor.close();
            return strContactName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取会话的电话号码和短信数量
     */
    public static String[] getPhoneNum(Context context, String threadId) {
        // Slot 0 receives the thread's address and slot 1 its SMS row count as text. Both start as
        // "", so a caller reading them early gets strings, not null.
        String[] result = new String[2];
        String phone = "", date = "";
        result[0] = phone;
        result[1] = date;
        String[] projections = {"thread_id", "address", "person",
                "body", "date", "type", "read"};
        Uri smsUri = Uri.parse("content://sms/");
        String selection = "thread_id=?";//限制查询语句
        // threadId is bound as a selection argument here, not joined into the clause text.
        String[] selectionArgs = new String[]{threadId};
        String sortOrder = null;//排序语句
        ContentResolver resolver = context.getContentResolver();
        //查询数据  获取匹配的SMS 游标
        Cursor cursor = resolver.query(smsUri, projections, selection,
                selectionArgs, sortOrder);
        // Each row overwrites phone, so the address of the last row returned wins. No sort order
        // is given, so the provider decides which row that is.
        while (cursor.moveToNext()) {
            int addressIndex = cursor.getColumnIndex("address");
            String isRead = cursor.getString(cursor.getColumnIndex("read"));
            if (isRead.equals("0")) {
            }
            String smsAdd = cursor.getString(addressIndex);
            phone = smsAdd;
        }
        result[0] = phone;
        // The thread's SMS row count as text, e.g. "5" for five messages; getThreads parses it
        // back to an int.
        result[1] = Integer.toString(cursor.getCount());
        cursor.close();
        return result;
    }

    /**
     * 短信个数
     */
    public static int getSMSCount(Context context, int thread_id) {
        // Only thread_id is projected, because only the number of rows is used.
        String[] projections = {"thread_id"};
        Uri smsUri = Uri.parse("content://sms/");
        String selection = "thread_id=?";
        String[] selectionArgs = new String[]{thread_id + ""};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(smsUri, projections, selection,
                selectionArgs, null);
        // The count of cursor rows is the number of SMS rows for that thread.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 获取短信
     */
    public static List<SMSMsg> getSMSMsgs(Context context, int threadId) {
        List<SMSMsg> list = new ArrayList<SMSMsg>();
        Uri SMS_CONTENT_URI = Uri.parse("content://sms/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"*"};
        // threadId is an int, so the concatenated clause holds only a number.
        String where = "thread_id =" + threadId;
        // Rows come newest first, so the list starts with the latest message.
        Cursor cursor = cr.query(SMS_CONTENT_URI, projection, where, null,
                "date DESC");
        while (cursor.moveToNext()) {
            SMSMsg msg = new SMSMsg();
            // Only the id, subject, body and address columns are copied into each SMSMsg.
            msg.id = cursor.getInt(cursor.getColumnIndex("_id"));
            msg.subject = cursor.getString(cursor.getColumnIndex("subject"));
            msg.body = cursor.getString(cursor.getColumnIndex("body"));
            msg.address = cursor.getString(cursor.getColumnIndex("address"));
            list.add(msg);
        }
        cursor.close();
        return list;
    }


    /**
     * 获取短信会话集合
     */
    public static List<SMSThread> getThreads(Context context) {
        List<SMSThread> list = new ArrayList<SMSThread>();
        // The query goes to the mms URI, but the projection below makes it read from the threads
        // table.
        Uri SMS_CONTENT_URI = Uri.parse("content://mms/");
        ContentResolver cr = context.getContentResolver();
        // The projection text is placed into the provider's SELECT. This one reads every column
        // from threads, and "--" turns the rest of the statement into an SQL comment.
        String[] projection = new String[]{"* from threads--"};
        // Threads are ordered by their date column, newest first.
        Cursor cursor = cr.query(SMS_CONTENT_URI, projection, null, null,
                "date DESC");
        //以下为输出结果部分
        while (cursor.moveToNext()) {
            SMSThread thread = new SMSThread();
            int indexId = cursor.getColumnIndex("_id");
            // date, message_count, snippet and recipient_ids are columns of the threads table read
            // by the projection above.
            int indexDate = cursor.getColumnIndex("date");
            int indexCount = cursor.getColumnIndex("message_count");
            int indexSnipper = cursor.getColumnIndex("snippet");
            int indexRecipientIds = cursor.getColumnIndex("recipient_ids");
            // For example, 2 March 14:05:09 prints as "03-02 02:05:09": hh is a 12-hour clock, and
            // no year is shown.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM-dd hh:mm:ss");
            // The date column holds epoch milliseconds as text.
            Date d = new Date(Long.parseLong(cursor.getString(indexDate)));
            String strDate = formatter.format(d);
            String thread_id = cursor.getString(indexId);
            // This runs one extra SMS query per thread, so the cost grows with the number of
            // threads.
            String[] numCount = getPhoneNum(context, thread_id);
            String phoneNum = numCount[0];
            String lastMsg = cursor.getString(indexSnipper);
            int count_mms = cursor.getInt(indexCount);
            String recipient_ids = cursor.getString(indexRecipientIds);
            int id = cursor.getInt(indexId);
            // An address that no contact matches leaves contact as "".
            String contact = getContactNameFromPhoneNum(context.getApplicationContext(), numCount[0]);
            // For example, "(3/5)" means 3 SMS rows against a message_count of 5.
            String final_count = "(" + numCount[1] + "/" + count_mms + ")";
            thread.contact = contact;
            thread.id = id;
            // count_mms takes the SMS row count, not the message_count column.
            thread.count_mms = Integer.parseInt(numCount[1]);
            thread.final_count = final_count;
            thread.lastMsg = lastMsg;
            // time keeps the full Date, including the year that strDate drops.
            thread.time = d;
            thread.recipient_ids = recipient_ids;
            // phone is the address that getPhoneNum took from the thread's last returned SMS row.
            thread.phone = phoneNum;
            list.add(thread);
        }
        cursor.close();
        return list;
    }
}
