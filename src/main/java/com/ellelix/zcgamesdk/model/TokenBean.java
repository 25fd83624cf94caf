/*
 * Read-only holder for an id, a token type and a token, each exposed by a getter.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 登录/注册返回的凭证，请求头Authorization为 token_type + " " + token
 */
public class TokenBean {

    private String id;
    private String token_type;
    private String token;

    public String getId() {
        return id;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getToken() {
        return token;
    }
}
