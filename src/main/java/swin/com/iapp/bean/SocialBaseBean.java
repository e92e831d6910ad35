/*
 * Carries a list of SocialBean entries, many directory strings, a voice message count, several
 * String-valued options and a group of boolean switches. Every field is read and written through
 * its own getter and setter with no validation, so values are stored exactly as given. Strings
 * default to null and booleans to false, and voiceMsgCount alone starts at 100.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class SocialBaseBean implements Serializable{

    /**
     * Null until set; the directory fields below are separate from it and are not derived from the
     * list entries.
     */
    private List<SocialBean> socialList;

    /**
     * Each *Dir field holds one directory path as a String; several come in groups sharing a
     * prefix, such as zyDynamicDir, zyChatDir and zyCommentDir, and each is set on its own.
     */
    private String qqDir;
    private String wxOldDir;
    private String wxNewDir;
    private String ddDir;
    private String soulDir;
    private String shanzhaoDir;
    private String zyDynamicDir;
    private String zyChatDir;
    private String zyCommentDir;
    private String bxDynamicDir;
    private String bxChatDir;
    private String hhCommentDir;
    private String hhDynamicDir;
    private String hhChatDir;
    private String qqZoneDir;
    private String ppChatDir;
    private String ppCommentDir;
    /**
     * ygChatDynamicDir is a field of its own, not a join of ygChatDir and ygDynamicDir; changing
     * one leaves the others alone.
     */
    private String ygChatDynamicDir;
    private String ygDynamicDir;
    private String ygChatDir;

    /**
     * Spelled souDynamiclDir and souChatlDir, with an extra l, and separate from soulDir; the
     * accessors use the same spelling.
     */
    private String souDynamiclDir;
    private String souChatlDir;
    /**
     * A String rather than a boolean, so callers compare its text; null when it was never set.
     */
    private String selintUpload;
    /**
     * The only field with an initializer: a new instance reports 100 until setVoiceMsgCount runs,
     * while every other field starts null or false.
     */
    private int voiceMsgCount = 100;
    /**
     * Stored as a String with no parsing here, so any text, or null, passes through unchanged.
     */
    private String androidEleven;
    /**
     * rewardCode and rewardMessage are set separately; nothing ties a message to its code.
     */
    private String rewardCode;
    private String rewardMessage;
    /**
     * Kept as plain text; nothing checks that it is a well-formed URL.
     */
    private String homeUrl;
    private String screenVideoAd;

    public List<SocialBean> getSocialList() {
        return socialList;
    }

    public void setSocialList(List<SocialBean> socialList) {
        this.socialList = socialList;
    }

    public String getQqDir() {
        return qqDir;
    }

    public void setQqDir(String qqDir) {
        this.qqDir = qqDir;
    }

    public String getWxOldDir() {
        return wxOldDir;
    }

    public void setWxOldDir(String wxOldDir) {
        this.wxOldDir = wxOldDir;
    }

    public String getWxNewDir() {
        return wxNewDir;
    }

    public void setWxNewDir(String wxNewDir) {
        this.wxNewDir = wxNewDir;
    }

    public String getDdDir() {
        return ddDir;
    }

    public void setDdDir(String ddDir) {
        this.ddDir = ddDir;
    }

    public String getSoulDir() {
        return soulDir;
    }

    public void setSoulDir(String soulDir) {
        this.soulDir = soulDir;
    }

    public String getSouChatlDir() {
        return souChatlDir;
    }

    public void setSouChatlDir(String souChatlDir) {
        this.souChatlDir = souChatlDir;
    }

    public String getSouDynamiclDir() {
        return souDynamiclDir;
    }

    public void setSouDynamiclDir(String souDynamiclDir) {
        this.souDynamiclDir = souDynamiclDir;
    }

    public String getZyChatDir() {
        return zyChatDir;
    }

    public void setZyChatDir(String zyChatDir) {
        this.zyChatDir = zyChatDir;
    }

    public String getZyDynamicDir() {
        return zyDynamicDir;
    }

    public void setZyDynamicDir(String zyDynamicDir) {
        this.zyDynamicDir = zyDynamicDir;
    }

    public String getZyCommentDir() {
        return zyCommentDir;
    }

    public void setZyCommentDir(String zyCommentDir) {
        this.zyCommentDir = zyCommentDir;
    }

    public String getBxChatDir() {
        return bxChatDir;
    }

    public void setBxChatDir(String bxChatDir) {
        this.bxChatDir = bxChatDir;
    }

    public String getBxDynamicDir() {
        return bxDynamicDir;
    }

    public void setBxDynamicDir(String bxDynamicDir) {
        this.bxDynamicDir = bxDynamicDir;
    }

    public String getHhChatDir() {
        return hhChatDir;
    }

    public void setHhChatDir(String hhChatDir) {
        this.hhChatDir = hhChatDir;
    }

    public String getHhDynamicDir() {
        return hhDynamicDir;
    }

    public void setHhDynamicDir(String hhDynamicDir) {
        this.hhDynamicDir = hhDynamicDir;
    }

    public String getHhCommentDir() {
        return hhCommentDir;
    }

    public void setHhCommentDir(String hhCommentDir) {
        this.hhCommentDir = hhCommentDir;
    }

    public String getYgChatDynamicDir() {
        return ygChatDynamicDir;
    }

    public void setYgChatDynamicDir(String ygChatDynamicDir) {
        this.ygChatDynamicDir = ygChatDynamicDir;
    }

    public String getYgChatDir() {
        return ygChatDir;
    }

    public void setYgChatDir(String ygChatDir) {
        this.ygChatDir = ygChatDir;
    }

    public String getYgDynamicDir() {
        return ygDynamicDir;
    }

    public void setYgDynamicDir(String ygDynamicDir) {
        this.ygDynamicDir = ygDynamicDir;
    }

    public int getVoiceMsgCount() {
        return voiceMsgCount;
    }

    /**
     * Accepts any int, including 0 or negative values; no range is enforced.
     */
    public void setVoiceMsgCount(int voiceMsgCount) {
        this.voiceMsgCount = voiceMsgCount;
    }

    public String getQqZoneDir() {
        return qqZoneDir;
    }

    public void setQqZoneDir(String qqZoneDir) {
        this.qqZoneDir = qqZoneDir;
    }

    public String getPpCommentDir() {
        return ppCommentDir;
    }

    public void setPpCommentDir(String ppCommentDir) {
        this.ppCommentDir = ppCommentDir;
    }

    public String getPpChatDir() {
        return ppChatDir;
    }

    public void setPpChatDir(String ppChatDir) {
        this.ppChatDir = ppChatDir;
    }

    public String getAndroidEleven() {
        return androidEleven;
    }

    public void setAndroidEleven(String androidEleven) {
        this.androidEleven = androidEleven;
    }

    public String getRewardCode() {
        return rewardCode;
    }

    public void setRewardCode(String rewardCode) {
        this.rewardCode = rewardCode;
    }

    public String getRewardMessage() {
        return rewardMessage;
    }

    public void setRewardMessage(String rewardMessage) {
        this.rewardMessage = rewardMessage;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getShanzhaoDir() {
        return shanzhaoDir;
    }

    public void setShanzhaoDir(String shanzhaoDir) {
        this.shanzhaoDir = shanzhaoDir;
    }

    public String getSelintUpload() {
        return selintUpload;
    }

    public void setSelintUpload(String selintUpload) {
        this.selintUpload = selintUpload;
    }

    public String getScreenVideoAd() {
        return screenVideoAd;
    }

    public void setScreenVideoAd(String screenVideoAd) {
        this.screenVideoAd = screenVideoAd;
    }

    /**
     * Declared after the accessors above but part of the same object state; these switches default
     * to false when never set.
     */
    private boolean autoStart;
    private boolean autoWeChat;
    private boolean autoSoul;
    /**
     * The field and its accessors keep the spelling wxOldPackahge, so a rename must update the
     * getter and setter too.
     */
    private String wxOldPackahge;
    private boolean autoQQSilk;

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoWeChat() {
        return autoWeChat;
    }

    public void setAutoWeChat(boolean autoWeChat) {
        this.autoWeChat = autoWeChat;
    }

    public boolean isAutoSoul() {
        return autoSoul;
    }

    public void setAutoSoul(boolean autoSoul) {
        this.autoSoul = autoSoul;
    }

    public String getWxOldPackahge() {
        return wxOldPackahge;
    }

    public void setWxOldPackahge(String wxOldPackahge) {
        this.wxOldPackahge = wxOldPackahge;
    }

    public boolean isAutoQQSilk() {
        return autoQQSilk;
    }

    public void setAutoQQSilk(boolean autoQQSilk) {
        this.autoQQSilk = autoQQSilk;
    }
}
