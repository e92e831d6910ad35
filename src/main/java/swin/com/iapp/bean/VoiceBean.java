/*
 * Read-only holder for one voice: where to play and download it, its name and counters, its review
 * state and the pack it belongs to. There are no setters, so the values come only from how the
 * object was filled.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A voice of a pack. verifyFlag as in VoiceFloderBean; voiceSupportWx "1" when it can go to
 * WeChat; prePlayTime in ms.
 */
public class VoiceBean implements Serializable {
    private String id;
    private String voiceUrl;
    private String downLoadUrl;
    private String name;
    /**
     * downloadTimes is a string, unlike the int counters of VoiceFloderBean.
     */
    private String downloadTimes;
    private String verifyFlag;
    private String voiceSupportWx;
    /**
     * The pack's id, name and image travel with each voice, so a voice row can show its pack
     * without another object.
     */
    private String floderId;
    private String floderName;
    private String floderImageUrl;
    private String reportMsg;
    private boolean isHot;
    private int prePlayTime;

    public String getId() {
        return id;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getName() {
        return name;
    }

    public String getDownloadTimes() {
        return downloadTimes;
    }

    public String getVerifyFlag() {
        return verifyFlag;
    }

    public String getVoiceSupportWx() {
        return voiceSupportWx;
    }

    public String getFloderId() {
        return floderId;
    }

    public String getFloderName() {
        return floderName;
    }

    public String getFloderImageUrl() {
        return floderImageUrl;
    }

    public String getReportMsg() {
        return reportMsg;
    }

    public boolean isHot() {
        return isHot;
    }

    public int getPrePlayTime() {
        return prePlayTime;
    }
}
