/*
 * Groups a download URL with a voice code, name and message, all Strings that start null; the
 * class only stores and returns them, with no parsing or checks.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class DownloadUrlBean implements Serializable{
    /**
     * The field name uses a capital L, so its accessors are getDownLoadUrl and setDownLoadUrl.
     */
    private String downLoadUrl;
    private String voiceCode;
    private String voiceName;
    private String voiceMessage;

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getVoiceCode() {
        return voiceCode;
    }

    public void setVoiceCode(String voiceCode) {
        this.voiceCode = voiceCode;
    }

    public String getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(String voiceMessage) {
        this.voiceMessage = voiceMessage;
    }
}
