/*
 * Carries descriptive strings about the client platform, its version, the app and the device. It
 * has no logic, only fields with matching getters and setters.
 */
package com.wellelor.user.bean;

public class RequestUserAgentBean {

    /**
     * Platform : Android
     * PlatformVersion : 4.4.2
     * BaoYi : com.wellelor.voiceback
     * BaoYiVersion : 4.6.2.16
     * OS : Xiaomi
     * OSVersion : 16
     * AndroidId
     */


    public String Platform;
    /**
     * The fields are public as well as wrapped by accessors, so direct writes and setter calls
     * change the same value. None is checked or defaulted, so any unset field stays null.
     */
    public String PlatformVersion;
    public String BaoYi;
    public String BaoYiVersion;
    public String OS;
    public String OSVersion;
    /**
     * AndroidId has no example value in the list above and, like the rest, starts as null.
     */
    public String AndroidId;

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String Platform) {
        this.Platform = Platform;
    }

    public String getPlatformVersion() {
        return PlatformVersion;
    }

    public void setPlatformVersion(String PlatformVersion) {
        this.PlatformVersion = PlatformVersion;
    }

    public String getBaoYi() {
        return BaoYi;
    }

    public void setBaoYi(String BaoYi) {
        this.BaoYi = BaoYi;
    }

    public String getBaoYiVersion() {
        return BaoYiVersion;
    }

    public void setBaoYiVersion(String BaoYiVersion) {
        this.BaoYiVersion = BaoYiVersion;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getAndroidId() {
        return AndroidId;
    }

    public void setAndroidId(String AndroidId) {
        this.AndroidId = AndroidId;
    }

}
