/*
 * Carries check-in state: a list of CheckIn entries, whether today is signed, video and share
 * limits with their current counts, an ad type and a screenVideoAd string.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Title: 签到信息
 */
public class SignInfoBean implements Serializable{

    /**
     * Each CheckIn holds its own isCheckIn flag, so this list can mix checked and unchecked days.
     */
    private List<CheckIn> signList ;
    /**
     * Kept apart from signList; nothing here keeps it consistent with the entries' own flags.
     */
    private boolean todaySign;
    /**
     * Limits and counts are Strings, so compare them only after parsing: as text "10" sorts before
     * "9", although 10 is the larger number.
     */
    private String videoLimit;
    private String videoCount;
    private String shareLimit;
    private String shareCount;
    private String adType;
    private String screenVideoAd;

    public List<CheckIn> getSignList() {
        return signList;
    }

    public void setSignList(List<CheckIn> signList) {
        this.signList = signList;
    }

    public boolean isTodaySign() {
        return todaySign;
    }

    public void setTodaySign(boolean todaySign) {
        this.todaySign = todaySign;
    }

    public String getVideoLimit() {
        return videoLimit;
    }

    public void setVideoLimit(String videoLimit) {
        this.videoLimit = videoLimit;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public String getShareLimit() {
        return shareLimit;
    }

    public void setShareLimit(String shareLimit) {
        this.shareLimit = shareLimit;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getScreenVideoAd() {
        return screenVideoAd;
    }

    public void setScreenVideoAd(String screenVideoAd) {
        this.screenVideoAd = screenVideoAd;
    }

}
