/*
 * Holds app configuration values: a version code and name, a force-update flag, update text, a
 * notice with an expiry time, and update and share URLs.
 */
package com.galnelix.cleanking.bean;

import java.util.Date;

/**
 * 应用配置
 */
public class AppConfig {
    private int id;
    private int versionCode; // 应用版本号
    private String versionName; // 应用版本名称
    private boolean forceUpdate; // 是否强制更新标记
    private String updateContent; // 更新内容
    private String notice; // 公告
    private Date noticeExpired; // 公告过期时间
    /**
     * Unlike the other fields, the two URLs are public and have no accessors, so callers read and
     * write them directly.
     */
    public String updateUrl; // 更新地址
    public String shareUrl; // 分享地址

    public int getId() {
        return id;
    }

    public String getNotice() {
        return notice;
    }

    public Date getNoticeExpired() {
        return noticeExpired;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Stores the Date reference itself, not a copy, so later changes to the caller's Date object
     * show through getNoticeExpired.
     */
    public void setNoticeExpired(Date noticeExpired) {
        this.noticeExpired = noticeExpired;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
