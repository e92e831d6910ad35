/*
 * Holds one voice pack: its name, cover, type and label string, its review and origin flags, its
 * owner and its counts. Every field has a getter. Only id, name, imageUrl, floderSys and
 * createTime have setters, so a pack can also be built in code through the no-argument
 * constructor. It is Serializable, so it can travel in an Intent or Bundle.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A voice pack. originFlag: "0" original, "2"/"3" featured; verifyFlag: "0" passed,
 * "1" in review, "2" rejected, "9" default pack; floderType: label ids joined by "&".
 */
public class VoiceFloderBean implements Serializable {
    private String id;
    private String name;
    private String imageUrl;
    private String voiceType;
    /**
     * Split on "&" to get the label ids, so "3&7" names the labels with ids "3" and "7".
     */
    private String floderType;
    private String floderDesc;
    private String floderSys;
    /**
     * Both flags are strings, so compare them with equals against the codes listed above.
     */
    private String originFlag;
    private String verifyFlag;
    private String userMobile;
    private String createTime;
    private String userAvatar;
    private String userName;
    /**
     * Primitive counts and like flag, so a pack that is never filled in reads 0, 0 and false.
     */
    private int voiceCount;
    private int likeCount;
    private boolean isLiked;

    public VoiceFloderBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public String getFloderType() {
        return floderType;
    }

    public String getFloderDesc() {
        return floderDesc;
    }

    public String getFloderSys() {
        return floderSys;
    }

    public void setFloderSys(String floderSys) {
        this.floderSys = floderSys;
    }

    public String getOriginFlag() {
        return originFlag;
    }

    public String getVerifyFlag() {
        return verifyFlag;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public int getVoiceCount() {
        return voiceCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return isLiked;
    }
}
