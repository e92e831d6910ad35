/*
 * Read-only share payload with five fields, all of them strings, including shareType. The fields
 * are filled by deserialization and only read through the getters.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * What a share sends: page, title, text, image and type.
 */
public class ShareInfoBean implements Serializable {
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;
    private String shareImage;
    private String shareType;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareType() {
        return shareType;
    }
}
