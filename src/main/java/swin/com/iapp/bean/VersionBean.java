package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * Latest version: whether to prompt, the apk and the update text.
 */
public class VersionBean implements Serializable {
    private boolean showDialog;
    private String apkUrl;
    private String updateStr;

    public boolean isShowDialog() {
        return showDialog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUpdateStr() {
        return updateStr;
    }
}
