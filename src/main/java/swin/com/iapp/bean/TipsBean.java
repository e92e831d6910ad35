/*
 * Holds a tip's description text, a download URL and a cancelable flag as Serializable properties.
 * Each getter returns what its setter last stored: null for the strings and false for the flag
 * until set.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class TipsBean implements Serializable{
	private boolean cancelable;
    private String tipsDesc;
    private String downLoadUrl;
    
	public String getTipsDesc() {
		return tipsDesc;
	}
	public void setTipsDesc(String tipsDesc) {
		this.tipsDesc = tipsDesc;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	public boolean isCancelable() {
		return cancelable;
	}
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
    
    
}
