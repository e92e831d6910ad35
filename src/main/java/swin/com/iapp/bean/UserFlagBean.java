/*
 * Carries per-user flags and settings as Serializable properties: display switches, URLs, ad
 * identifiers, contact values, a token and two audio sample rates. Every method only reads or
 * writes its own field, so no call order is required and the instance is the only shared state.
 * Several yes/no style settings are held as Strings rather than booleans, so callers must
 * interpret their text and handle null themselves. The boolean fields default to false, and both
 * sample rates default to 16000.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class UserFlagBean implements Serializable {
    private String qbFromartUrl;//钱包页面
    /**
     * showVip, showLogin and showPop are set to false explicitly, which is the same value Java
     * would give them, so an object whose setters are never called hides all three.
     */
    private boolean showVip = false;
    private boolean showLogin = false;
    private boolean showPop = false;
    private String popImageUrl;
    private String redpackUrl;
    private String inviteCode;
    private String qqCollectDir;
    /**
     * popBean is independent of showPop and popImageUrl, because nothing here links them; a caller
     * that changes one must keep the others consistent itself.
     */
    private PopWindowBean popBean;
    /**
     * userToken and socialKey are ordinary non-transient fields, so they are written out along
     * with everything else when the object is serialized.
     */
    private String userToken;
    private String socialKey;
    private String userFirst;
    /**
     * canUpload, directDownload, showSearch and userFirst are Strings, so an unset value reads
     * back as null rather than false, and any comparison must allow for that.
     */
    private String canUpload;
    private String directDownload;
    private String splashAdType;
    private String splashAdId;//开屏广告id
    private String screenVideoAd;//视频广告id
    private String showSearch;
    private String kefuQQ;//客服QQ
    private String qqGroup;//QQ群
    /**
     * 16000 applies only until setChatSampleRate is called, and the setter stores any int,
     * including zero or negative values, because nothing checks the range.
     */
    private int chatSampleRate = 16000;
    private String bindMobile;
    /**
     * Has the same 16000 default as chatSampleRate but is a separate field, so the two rates can
     * diverge once either setter is called.
     */
    private int dynamicSampleRate = 16000;
    private String deviceId;
    
    /**
     * The accessors are named isVip and setVip, so bean introspection sees this property as "vip",
     * not "isVip". Renaming the accessors would change that property name.
     */
    private boolean isVip;
    public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public String getKefuQQ() {
		return kefuQQ;
	}

	public void setKefuQQ(String kefuQQ) {
		this.kefuQQ = kefuQQ;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public String getQbFromartUrl() {
        return qbFromartUrl;
    }

    public void setQbFromartUrl(String qbFromartUrl) {
        this.qbFromartUrl = qbFromartUrl;
    }

	public boolean isShowVip() {
		return showVip;
	}

	public void setShowVip(boolean showVip) {
		this.showVip = showVip;
	}

	public boolean isShowLogin() {
		return showLogin;
	}

	public void setShowLogin(boolean showLogin) {
		this.showLogin = showLogin;
	}

	public boolean isShowPop() {
		return showPop;
	}

	public void setShowPop(boolean showPop) {
		this.showPop = showPop;
	}

	public String getPopImageUrl() {
		return popImageUrl;
	}

	public void setPopImageUrl(String popImageUrl) {
		this.popImageUrl = popImageUrl;
	}

	public String getRedpackUrl() {
		return redpackUrl;
	}

	public void setRedpackUrl(String redpackUrl) {
		this.redpackUrl = redpackUrl;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getQqCollectDir() {
		return qqCollectDir;
	}

	public void setQqCollectDir(String qqCollectDir) {
		this.qqCollectDir = qqCollectDir;
	}

	public PopWindowBean getPopBean() {
		return popBean;
	}

	public void setPopBean(PopWindowBean popBean) {
		this.popBean = popBean;
	}

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSocialKey() {
        return socialKey;
    }

    public void setSocialKey(String socialKey) {
        this.socialKey = socialKey;
    }

	public String getUserFirst() {
		return userFirst;
	}

	public void setUserFirst(String userFirst) {
		this.userFirst = userFirst;
	}

	public String getCanUpload() {
		return canUpload;
	}

	public void setCanUpload(String canUpload) {
		this.canUpload = canUpload;
	}

	public String getDirectDownload() {
		return directDownload;
	}

	public void setDirectDownload(String directDownload) {
		this.directDownload = directDownload;
	}

	public String getSplashAdType() {
		return splashAdType;
	}

	public void setSplashAdType(String splashAdType) {
		this.splashAdType = splashAdType;
	}

	public String getSplashAdId() {
		return splashAdId;
	}

	public void setSplashAdId(String splashAdId) {
		this.splashAdId = splashAdId;
	}


	public String getScreenVideoAd() {
		return screenVideoAd;
	}

	public void setScreenVideoAd(String screenVideoAd) {
		this.screenVideoAd = screenVideoAd;
	}

	public String getShowSearch() {
		return showSearch;
	}

	public void setShowSearch(String showSearch) {
		this.showSearch = showSearch;
	}

	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

    public int getChatSampleRate() {
        return chatSampleRate;
    }

    public void setChatSampleRate(int chatSampleRate) {
        this.chatSampleRate = chatSampleRate;
    }

    public int getDynamicSampleRate() {
        return dynamicSampleRate;
    }

    public void setDynamicSampleRate(int dynamicSampleRate) {
        this.dynamicSampleRate = dynamicSampleRate;
    }
}
