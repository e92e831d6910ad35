package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * Contact and tip text shown on the VIP page.
 */
public class BuyTipBean implements Serializable {
    private String kefuQQ;
    private String tipMsg;

    public String getKefuQQ() {
        return kefuQQ;
    }

    public String getTipMsg() {
        return tipMsg;
    }
}
