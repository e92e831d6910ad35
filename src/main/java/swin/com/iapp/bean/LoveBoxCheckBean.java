/*
 * Holds three String values, getPrice, putPrice and blance, with no parsing; the caller must turn
 * them into numbers.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class LoveBoxCheckBean implements Serializable{
    /**
     * Because the field itself is named getPrice, its getter becomes getGetPrice.
     */
    private String getPrice;
    private String putPrice;
    private String blance;

    public String getGetPrice() {
        return getPrice;
    }

    public void setGetPrice(String getPrice) {
        this.getPrice = getPrice;
    }

    public String getPutPrice() {
        return putPrice;
    }

    public void setPutPrice(String putPrice) {
        this.putPrice = putPrice;
    }

    public String getBlance() {
        return blance;
    }

    public void setBlance(String blance) {
        this.blance = blance;
    }
}
