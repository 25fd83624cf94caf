/*
 * Holds a single token string, with a getter and no setter.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 解绑旧手机号后返回的凭证，换绑新手机号时使用
 */
public class ChangeMobileBean {

    private String token;

    public String getToken() {
        return token;
    }
}
