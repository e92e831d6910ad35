/*
 * Pairs a description string with a list of InvestBean entries; both start null, so callers must
 * check the list before iterating it.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Title: 银币兑换人民币
 */
public class ConvertInfoBean implements Serializable{
    private String convertDesc;
    private List<InvestBean> convertList;

    public List<InvestBean> getConvertList() {
        return convertList;
    }

    public void setConvertList(List<InvestBean> convertList) {
        this.convertList = convertList;
    }

    public String getConvertDesc() {
        return convertDesc;
    }

    public void setConvertDesc(String convertDesc) {
        this.convertDesc = convertDesc;
    }
}
