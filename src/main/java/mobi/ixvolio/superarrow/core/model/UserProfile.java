/*
 * Holds a signed-in user's profile in fields that the setters fill with values as given, without
 * checks. The four IUserInfo getters give the game the id, username, token and new-user flag; the
 * other getters expose name, email, phone number and social links.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.List;

import mobi.ixvolio.superarrow.Interface.IUserInfo;

/**
 * A signed-in user's profile as the server gave it.
 */
public class UserProfile implements IUserInfo {
    /**
     * This id is returned to the game through IUserInfo.
     */
    private long id;
    private String username;
    /**
     * Kept as an int and passed through unchanged.
     */
    private int isNew;
    private String avatarUrl;
    private String code;
    private String birthday;
    private String name;
    private String email;
    private String telNumber;
    /**
     * The token the game reads through IUserInfo.getUserToken.
     */
    private String userToken;
    private boolean allowUpdateLoginAccount;
    private String show_tel;
    private int provider;
    private long lastSigninTime;
    private boolean canUpdateUsername;
    private boolean requireInitPassword;
    /**
     * Holds whatever list the setter was given, or null until it is set.
     */
    private List<Integer> socialConnected;
    private int gender;
    private String personalIdentity;

    /**
     * This getter and the other IUserInfo ones let SuperArrow hand the profile to onLoginSuccess
     * as an IUserInfo.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public void setAllowUpdateLoginAccount(boolean allowUpdateLoginAccount) {
        this.allowUpdateLoginAccount = allowUpdateLoginAccount;
    }

    public void setShow_tel(String show_tel) {
        this.show_tel = show_tel;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setLastSigninTime(long lastSigninTime) {
        this.lastSigninTime = lastSigninTime;
    }

    public void setCanUpdateUsername(boolean canUpdateUsername) {
        this.canUpdateUsername = canUpdateUsername;
    }

    public void setRequireInitPassword(boolean requireInitPassword) {
        this.requireInitPassword = requireInitPassword;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it show in the profile.
     */
    public List<Integer> getSocialConnected() {
        return socialConnected;
    }

    public void setSocialConnected(List<Integer> socialConnected) {
        // The caller's list is kept by reference, so the caller's later changes to it show through
        // getSocialConnected.
        this.socialConnected = socialConnected;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPersonalIdentity(String personalIdentity) {
        this.personalIdentity = personalIdentity;
    }
}
