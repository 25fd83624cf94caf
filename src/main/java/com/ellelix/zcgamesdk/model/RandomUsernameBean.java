/*
 * Holds one username string, exposed only through its getter.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 服务器生成的随机用户名
 */
public class RandomUsernameBean {

    private String username;

    public String getUsername() {
        return username;
    }
}
