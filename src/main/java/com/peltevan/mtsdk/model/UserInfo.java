/*
 * Mutable holder for the signed-in user's string values; each starts as "" so getters return no
 * null before a setter runs, and MtConfig.mtUserInfo holds the shared instance.
 */
package com.peltevan.mtsdk.model;

public class UserInfo {
    private String rid = "";
    private String lk = "";
    private String loginToken = "";
    private String lt = "";

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }
}
