/*
 * Holds the Sex, NickName and Token strings of an account reply. UserAccountParser fills it and
 * leaves a field null when its JSON key is absent.
 */
package com.wellelor.user.bean;

public class UserAccountBean implements SerializableBean {

    private String Sex;
    private String NickName;
    private String Token;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }


    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

}
