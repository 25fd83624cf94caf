/*
 * Shared configuration: a default instance with every field null or 0 exists once the class
 * initializes, and setInstance replaces it but ignores null, so getInstance never returns null.
 * Readers get service contacts, the int real-name mode, the game entry and the agreement url
 * through getters.
 */
package com.ellelix.zcgamesdk.model;

/**
 * SDK配置(客服信息、实名模式、游戏折扣等)，全局单例
 */
public class ConfigBean {

    private static ConfigBean instance = new ConfigBean();

    private String service_tel;
    private String service_qq;
    private String service_wechat;
    private int verify_realname_model;
    private GameBean game;
    private String agreement_url;

    public static ConfigBean getInstance() {
        return instance;
    }

    public static void setInstance(ConfigBean configBean) {
        if (configBean != null) {
            instance = configBean;
        }
    }

    public String getService_tel() {
        return service_tel;
    }

    public String getService_qq() {
        return service_qq;
    }

    public String getService_wechat() {
        return service_wechat;
    }

    public int getVerify_realname_model() {
        return verify_realname_model;
    }

    public GameBean getGame() {
        return game;
    }

    public String getAgreement_url() {
        return agreement_url;
    }
}
