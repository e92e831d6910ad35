/*
 * Stores one record as three Strings: orderNo, withDraw and withDrawTime. Unlike the int withDraw
 * in WithDrawInfoBean, the amount here is text and the time is an unparsed string; all three start
 * null.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class WithDrawRecordBean implements Serializable {
    private String orderNo;
    private String withDraw;
    private String withDrawTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(String withDraw) {
        this.withDraw = withDraw;
    }

    public String getWithDrawTime() {
        return withDrawTime;
    }

    public void setWithDrawTime(String withDrawTime) {
        this.withDrawTime = withDrawTime;
    }
}
