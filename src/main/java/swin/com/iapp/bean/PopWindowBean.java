package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * The popup the server asks for: image, action type ("1".."6") and page.
 */
public class PopWindowBean implements Serializable {
    private String imageUrl;
    private String type;
    private String webViewUrl;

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
