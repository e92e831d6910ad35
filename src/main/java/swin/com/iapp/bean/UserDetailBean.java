/*
 * Groups a UserInfoBean, a list of VoiceFloderBean and a ShareInfoBean into one Serializable
 * object. Every field starts null, and each setter stores the reference it is given without
 * copying, so the list stays shared with the caller.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class UserDetailBean implements Serializable{
	private UserInfoBean userInfo;
	private List<VoiceFloderBean> floderList;
	private ShareInfoBean shareInfo;
	
	public UserInfoBean getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}
	public List<VoiceFloderBean> getFloderList() {
		return floderList;
	}
	public void setFloderList(List<VoiceFloderBean> floderList) {
		this.floderList = floderList;
	}
	public ShareInfoBean getShareInfo() {
		return shareInfo;
	}
	public void setShareInfo(ShareInfoBean shareInfo) {
		this.shareInfo = shareInfo;
	}
	
	
}
