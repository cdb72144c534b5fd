/*
 * Holds a user's details as plain fields with getters and setters and no logic. It does not
 * implement SerializableBean, so it cannot be the type argument of AbstractParser, which requires
 * that interface. Numeric fields default to 0, IsBinding to false, and the strings to null until
 * set.
 */
package com.wellelor.user.bean;

public class UserDetailsBean {

    private String UserName;
    private String UserId;
    private String NickName;
    private int UserType;
    private String Phone;
    /**
     * Integral and Amount are doubles, the same type UserInfoParser produces with
     * Double.parseDouble.
     */
    private double Integral;
    private double Amount;
    private String Token;
    /**
     * TokenExpiredTime, ExpiredTime and PayTime are raw long values; nothing here converts them or
     * relates them to one another.
     */
    private long TokenExpiredTime;
    private long ExpiredTime;
    private boolean IsBinding;
    private long PayTime;

    private String Mode;


    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        this.Mode = mode;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public double getIntegral() {
        return Integral;
    }

    public void setIntegral(double Integral) {
        this.Integral = Integral;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public long getTokenExpiredTime() {
        return TokenExpiredTime;
    }

    public void setTokenExpiredTime(long TokenExpiredTime) {
        this.TokenExpiredTime = TokenExpiredTime;
    }

    public long getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(long ExpiredTime) {
        this.ExpiredTime = ExpiredTime;
    }

    /**
     * The accessors for IsBinding drop the Is prefix: isBinding reads it and setBinding writes it.
     */
    public boolean isBinding() {
        return IsBinding;
    }

    public void setBinding(boolean Binding) {
        IsBinding = Binding;
    }

    public long getPayTime() {
        return PayTime;
    }

    public void setPayTime(long PayTime) {
        this.PayTime = PayTime;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int UserType) {
        this.UserType = UserType;
    }
}
