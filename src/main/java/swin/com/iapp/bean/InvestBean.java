/*
 * Pairs two amounts, yinbiAmount and rmbAmount; ConvertInfoBean keeps a list of these.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * @Title: 银币兑换人民币
 */
public class InvestBean implements Serializable{
    /**
     * Both amounts are held as text, so arithmetic needs a parse that can fail on null or
     * non-numeric values.
     */
    private String yinbiAmount;
    private String rmbAmount;

    public String getYinbiAmount() {
        return yinbiAmount;
    }

    public void setYinbiAmount(String yinbiAmount) {
        this.yinbiAmount = yinbiAmount;
    }

    public String getRmbAmount() {
        return rmbAmount;
    }

    public void setRmbAmount(String rmbAmount) {
        this.rmbAmount = rmbAmount;
    }
}
