/*
 * Holds one entry of the client's local download data: the section it refers to, its display type
 * and id, a state code, a progress value, a UI selection flag, a cancel flag and the time it was
 * stored in the database.
 */
package com.sina.shiye.model;

/**
 * 客户端本地数据
 */
public class DownloadItem {
    /**
     * Fully qualified because this package has its own class named Section.
     */
    public com.sina.wboard.dataCenterDefine.Section section;
    public String displayType;
    public String sectionid;
    /**
     * Starts at 0, and checked starts at true; nothing in this class changes either value.
     */
    public int state = 0;
    public int progress;
    public boolean checked = true;//是否选中，ui上的
    private boolean isCancel = false;
    public long insertTime;//插入数据库时间戳

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Always returns true without looking at any field.
     */
    public boolean canDown() {
        return true;
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "" +
                ", section=" + section +
                ", progress=" + progress +
                ", isCancel=" + isCancel +
                ", state=" + state +
                ", checked=" + checked +
                ", insertTime=" + insertTime +
                '}';
    }
}
