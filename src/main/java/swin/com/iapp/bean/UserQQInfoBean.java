/*
 * Stores an avatar URL and a number string as two Serializable properties. Both start null, and
 * each setter stores its argument unchanged, with no validation.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class UserQQInfoBean implements Serializable{
	private String avatarUrl;
    private String qqNo;
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getQqNo() {
        return qqNo;
    }

    public void setQqNo(String qqNo) {
        this.qqNo = qqNo;
    }
}
