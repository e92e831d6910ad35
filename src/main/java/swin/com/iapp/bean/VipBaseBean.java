/*
 * Bundles VIP state, a VipPriceBean list, a BuyTipBean and payment options into one Serializable
 * object. Each accessor only touches its own field, so callers choose which payment options to
 * offer by reading the three pay flags and payType themselves. Every boolean defaults to false
 * except showCheckBox, which starts true.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class VipBaseBean implements Serializable {

    private boolean isVip;
    private String vipLimit;
    private List<VipPriceBean> priceList;
    private BuyTipBean buyTip;
    private String payType;
    private boolean wechatPay;
    private boolean aliPay;
    private boolean qqPay;
    private boolean isBindMobile;
    /**
     * Starts true, so a freshly built object reports the checkbox as shown unless
     * setShowCheckBox(false) is called.
     */
    private boolean showCheckBox = true;
    private String xieyiDesc;

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getVipLimit() {
        return vipLimit;
    }

    public void setVipLimit(String vipLimit) {
        this.vipLimit = vipLimit;
    }

    /**
     * Returns the stored list reference itself, so a caller that changes the returned list also
     * changes what this object holds.
     */
    public List<VipPriceBean> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<VipPriceBean> priceList) {
        this.priceList = priceList;
    }

    public BuyTipBean getBuyTip() {
        return buyTip;
    }

    public void setBuyTip(BuyTipBean buyTip) {
        this.buyTip = buyTip;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isWechatPay() {
        return wechatPay;
    }

    public void setWechatPay(boolean wechatPay) {
        this.wechatPay = wechatPay;
    }

    public boolean isAliPay() {
        return aliPay;
    }

    public void setAliPay(boolean aliPay) {
        this.aliPay = aliPay;
    }

    public boolean isQqPay() {
        return qqPay;
    }

    public void setQqPay(boolean qqPay) {
        this.qqPay = qqPay;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    /**
     * The assignment works without "this." only because the parameter is named bindMobile while
     * the field is isBindMobile. Renaming the parameter to isBindMobile would turn the line into a
     * self-assignment and leave the field unchanged.
     */
    public void setBindMobile(boolean bindMobile) {
        isBindMobile = bindMobile;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public String getXieyiDesc() {
        return xieyiDesc;
    }

    public void setXieyiDesc(String xieyiDesc) {
        this.xieyiDesc = xieyiDesc;
    }
}
