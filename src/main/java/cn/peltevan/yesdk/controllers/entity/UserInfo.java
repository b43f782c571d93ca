/*
 * Login result kept by YeSDK. After a successful member SDK login it holds the rid as platformUid,
 * the lk as platformToken and the login token as loginUnique. All three are null before login and
 * after logout.
 */
package cn.peltevan.yesdk.controllers.entity;

public class UserInfo {
    private String platformUid;
    private String platformToken;
    private String loginUnique;

    public String getPlatformUid() {
        return platformUid;
    }

    public void setPlatformUid(String platformUid) {
        this.platformUid = platformUid;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getLoginUnique() {
        return loginUnique;
    }

    public void setLoginUnique(String loginUnique) {
        this.loginUnique = loginUnique;
    }
}
