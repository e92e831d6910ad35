package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A home banner: image, the action type ("1".."9") and the page or id it opens.
 */
public class BannerBean implements Serializable {
    private String imageUrl;
    private String type;
    private String webViewUrl;

    public BannerBean(String imageUrl, String type) {
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }
}
