/*
 * Holds the user's session values process-wide: getInstance builds a single instance on its first
 * call and returns it after that. Fields start with defaults: userId "0", platform "android",
 * loginToken, deviceId and appVersion null, loggedIn false, the rest empty strings. Each setter
 * stores its argument exactly as given, with no checks.
 */
package com.lordarel.net;

/**
 * 存储用户信息
 */
public class UserSession {
    private static UserSession instance = null;
    private String loginToken = null;
    private String nickname = "";
    /**
     * MainActivity treats "0" as no id set and sends the user to login.
     */
    private String userId = "0";
    private String deviceId = null;
    private String appVersion = null;
    private String platform = "android";
    private String channel = "";
    private String deviceModel = "";
    private String realName = "";
    private String idCardNumber = "";
    private String mobilePhone = "";
    /**
     * MainActivity checks login through BaseAplication rather than this flag.
     */
    private boolean loggedIn = false;
    private String avatarUrl = "";

    /**
     * The instance is created on first use, so any caller sees the default values until some code
     * sets them.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
