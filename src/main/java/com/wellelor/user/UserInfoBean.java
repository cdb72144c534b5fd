/*
 * Plain data holder for a user account. The field names match the JSON keys exactly, so Gson maps
 * keys such as "UserId" or "NickName" straight onto these capitalized fields without annotations.
 * The static UserSettings.userInfo holds an instance, and the edit and password screens read
 * UserId and Passwd from it when they build requests. Missing string keys stay null, and the two
 * numeric fields stay 0.0.
 */
package com.wellelor.user;

public class UserInfoBean {
    private String UserId;
    private String UserName;
    private String Passwd;
    private String Sex;
    private String Phone;
    private String QQ;
    private String Weixin;
    private String EMail;
    private String Address;
    /**
     * Held as double, so a JSON number with a fraction keeps its decimals, and a missing key
     * leaves 0.0.
     */
    private double Integral;
    private double Amount;
    private String Problem;
    private String Answer;
    private String CreateTime;
    private String State;
    private String NickName;
    private String Token;
    private String Mode;

    public String getMode() {
        return Mode;
    }

    /**
     * Setters whose parameter name differs from the field assign it directly, without this.
     */
    public void setMode(String mode) {
        Mode = mode;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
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

    public String getPasswd() {
        return Passwd;
    }

    public void setPasswd(String Passwd) {
        this.Passwd = Passwd;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getWeixin() {
        return Weixin;
    }

    public void setWeixin(String Weixin) {
        this.Weixin = Weixin;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getProblem() {
        return Problem;
    }

    public void setProblem(String Problem) {
        this.Problem = Problem;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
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

    /**
     * Lists every field up to State, including Passwd and Answer, but leaves out NickName, Token
     * and Mode.
     */
    @Override
    public String toString() {
        return "UserInfoBean [userId=" + UserId + ", userName=" + UserName + ", userPasswd=" + Passwd + ", userSax="
                + Sex + ", userPhone=" + Phone + ", userQQ=" + QQ + ", userWeixin=" + Weixin + ", userEMail=" + EMail
                + ", userAddress=" + Address + ", userIntegral=" + Integral + ", userAmount=" + Amount
                + ", userProblem=" + Problem + ", userAnswer=" + Answer + ", userCreateTime=" + CreateTime
                + ", userState=" + State + "]";
    }

}
