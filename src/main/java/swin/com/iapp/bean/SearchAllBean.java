/*
 * Groups the three result lists of one search and the ad field. A list that is never filled stays
 * null, so check it before iterating.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Search answer: packs, voices and users, and the ad to show.
 */
public class SearchAllBean implements Serializable {
    private List<VoiceFloderBean> floderList;
    private List<VoiceBean> voiceList;
    private List<UserInfoBean> userList;
    private String screenVideoAd;

    public List<VoiceFloderBean> getFloderList() {
        return floderList;
    }

    public List<VoiceBean> getVoiceList() {
        return voiceList;
    }

    public List<UserInfoBean> getUserList() {
        return userList;
    }

    public String getScreenVideoAd() {
        return screenVideoAd;
    }
}
