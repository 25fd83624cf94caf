/*
 * Serializable holder of one url string, readable only through getUrl.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/**
 * 公告，url为公告页面地址
 */
public class AnnounceBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
