package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A target app of the floating window: name, type tag, voice folder and icon.
 */
public class SocialBean implements Serializable {
    private String functionName;
    private String functionTag;
    private String functionPath;
    private String functionRes;

    public String getFunctionName() {
        return functionName;
    }

    public String getFunctionTag() {
        return functionTag;
    }

    public String getFunctionPath() {
        return functionPath;
    }

    public String getFunctionRes() {
        return functionRes;
    }
}
