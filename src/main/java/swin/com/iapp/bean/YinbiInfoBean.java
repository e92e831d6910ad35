/*
 * Combines a list of InvestBean, a yinbiAmount string and a reawrdList of strings in one
 * Serializable object. The setters keep the caller's list references without copying, so an unset
 * list reads back as null, not as an empty list.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class YinbiInfoBean implements Serializable {
    private List<InvestBean> investList;
    private String yinbiAmount;
    private List<String> reawrdList;
    
    

    public List<InvestBean> getInvestList() {
        return investList;
    }

    public void setInvestList(List<InvestBean> investList) {
        this.investList = investList;
    }

    public String getYinbiAmount() {
        return yinbiAmount;
    }

    public void setYinbiAmount(String yinbiAmount) {
        this.yinbiAmount = yinbiAmount;
    }

    public List<String> getReawrdList() {
        return reawrdList;
    }

    public void setReawrdList(List<String> reawrdList) {
        this.reawrdList = reawrdList;
    }
    
    
}
