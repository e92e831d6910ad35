/*
 * Holds one user as the answer describes them. Every field is read through a getter, and only
 * followState has a setter, so a follow change can be shown on the same object. It is
 * Serializable, so a user can be passed in an Intent or Bundle.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A user. followState "0"/"1"/"2"; userMobile "qianbian_mobile" when none is bound;
 * authPlan "1" revenue, "2" win-win.
 */
public class UserInfoBean implements Serializable {
    private String userId;
    private String userName;
    private String userAvatar;
    private String introduce;
    /**
     * A string code, so compare it with equals against "0", "1" or "2" and never as a number.
     */
    private String followState;
    private String userMobile;
    private String pendantImage;
    private String androidEleven;
    private String socialKey;
    private String authPlan;
    /**
     * Counts and flags are primitives, so a field that is never filled reads as 0 or false rather
     * than null.
     */
    private int shareCount;
    private int followCount;
    private int fansCount;
    private boolean isVip;
    private boolean isAdmain;
    private boolean isReviewer;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getFollowState() {
        return followState;
    }

    public void setFollowState(String followState) {
        this.followState = followState;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getPendantImage() {
        return pendantImage;
    }

    public String getAndroidEleven() {
        return androidEleven;
    }

    public String getSocialKey() {
        return socialKey;
    }

    public String getAuthPlan() {
        return authPlan;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isAdmain() {
        return isAdmain;
    }

    public boolean isReviewer() {
        return isReviewer;
    }
}
