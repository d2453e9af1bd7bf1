/*
 * Mutable holder for a user's profile and token strings, exposed through plain getters and
 * setters. It is built empty through the no-argument constructor and filled field by field. Every
 * field stays null until it is set, and the class does no parsing or checking of its own.
 */
package app.auth.model;

public class AccountInfo {

    public String nickname;
    public String region;
    public String email;
    public String mobile;
    public String avatar;
    public String token;

    public AccountInfo() {
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegion() {
        return region;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
