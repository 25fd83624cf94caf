/*
 * Message data where is_read is the only writable field, so the read flag can change locally while
 * time, title and url stay as set.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 消息，is_read为1表示已读，url为消息详情页
 */
public class MessageBean {

    private int is_read;
    private String addtime;
    private String title;
    private String url;

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
