/*
 * Carries one invite summary: an invite code and share URL, counts, a money amount, limits and
 * awards, a level with its description, a parent invite code, a nested ShareInfoBean and two
 * further String fields. Numeric fields mix types: some are int or float and default to 0, others
 * are Strings that default to null, so callers must handle both forms of an unset value.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class InviteBean implements Serializable{
    private String inviteCode;
    private String shareUrl;
    /**
     * Count kept as a String, unlike inviteBuyCount, which is an int, so compare or parse it
     * accordingly.
     */
    private String  inviteCount;
    /**
     * A float, so a value such as 0.1 is stored approximately; format it to fixed decimals before
     * display.
     */
    private float   inviteMoney;
    private int   inviteLimit;
    private int   inviteAward;
    /**
     * Primitive int read through getWithDraw; 0 when never set, which cannot be told apart from an
     * explicit 0.
     */
    private int withDraw;
    private int inviteBuyCount;
    private int inviteLevel;
    private String levelDesc;
    private ShareInfoBean shareInfo;
    /**
     * Separate from inviteCode: a distinct String that may be null while inviteCode is set.
     */
    private String parentInviteCode;
    private String screenVideoAd;
    private String showFree;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(String inviteCount) {
        this.inviteCount = inviteCount;
    }

    public float getInviteMoney() {
        return inviteMoney;
    }

    public void setInviteMoney(float inviteMoney) {
        this.inviteMoney = inviteMoney;
    }

    public int getInviteLimit() {
        return inviteLimit;
    }

    public void setInviteLimit(int inviteLimit) {
        this.inviteLimit = inviteLimit;
    }

    public int getInviteAward() {
        return inviteAward;
    }

    public void setInviteAward(int inviteAward) {
        this.inviteAward = inviteAward;
    }

    public int getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(int withDraw) {
        this.withDraw = withDraw;
    }

    public int getInviteBuyCount() {
        return inviteBuyCount;
    }

    public void setInviteBuyCount(int inviteBuyCount) {
        this.inviteBuyCount = inviteBuyCount;
    }

    public int getInviteLevel() {
        return inviteLevel;
    }

    public void setInviteLevel(int inviteLevel) {
        this.inviteLevel = inviteLevel;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public String getParentInviteCode() {
        return parentInviteCode;
    }

    public void setParentInviteCode(String parentInviteCode) {
        this.parentInviteCode = parentInviteCode;
    }

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfoBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getScreenVideoAd() {
        return screenVideoAd;
    }

    public void setScreenVideoAd(String screenVideoAd) {
        this.screenVideoAd = screenVideoAd;
    }

    public String getShowFree() {
        return showFree;
    }

    public void setShowFree(String showFree) {
        this.showFree = showFree;
    }
}
