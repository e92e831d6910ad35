package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A VIP plan: name, price and former price.
 */
public class VipPriceBean implements Serializable {
    private String priceName;
    private String price;
    private String priceOld;

    public String getPriceName() {
        return priceName;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceOld() {
        return priceOld;
    }
}
