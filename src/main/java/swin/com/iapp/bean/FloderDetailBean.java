/*
 * Bundles a VoiceFloderBean, a list of VoiceBean entries, a ShareInfoBean and a screenVideoAd
 * string, each settable separately and null until set.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class FloderDetailBean implements Serializable{
    private VoiceFloderBean floderInfo;
    /**
     * An empty list and an unset, null list are distinct states that a caller has to handle
     * separately.
     */
    private List<VoiceBean> voiceList;
    private ShareInfoBean shareInfo;
    private String screenVideoAd;

    public VoiceFloderBean getFloderInfo() {
        return floderInfo;
    }

    public void setFloderInfo(VoiceFloderBean floderInfo) {
        this.floderInfo = floderInfo;
    }

    public List<VoiceBean> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(List<VoiceBean> voiceList) {
        this.voiceList = voiceList;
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
}
