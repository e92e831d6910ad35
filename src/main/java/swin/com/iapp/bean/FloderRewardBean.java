/*
 * Read-only holder for one reward row: who gave it (id, phone, avatar, name), when, and how much.
 * It has no constructor and no setters, so every field is filled from outside by deserialization.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * One reward given to a voice pack.
 */
public class FloderRewardBean implements Serializable {
    private String userId;
    private String userMobile;
    private String userAvatar;
    private String userName;
    private String createTime;
    /**
     * The amount is a string, so parse it before doing any arithmetic.
     */
    private String rewardAmount;

    public String getUserId() {
        return userId;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }
}
