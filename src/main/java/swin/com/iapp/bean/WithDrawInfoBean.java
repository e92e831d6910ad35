/*
 * Holds withdrawal-related values as Serializable properties: a float currentMoney, the
 * wechatNumber and reason strings, a list of strings, a yinbiAmount string, an int withDraw, a
 * type string and a video ad id. Every method only reads or writes a single field. currentMoney
 * has two setters, so the argument type decides which one runs.
 */
package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

public class WithDrawInfoBean implements Serializable {
    private float currentMoney;
    private String wechatNumber;
    private String reason;
    private List<String> withDrawList;
    private String yinbiAmount;
    /**
     * withDraw is an int here, while WithDrawRecordBean stores a field of the same name as a
     * String, so values moved between the two need converting.
     */
    private int withDraw;
    private String withDrawType;
    private String screenVideoAd;//视频广告id

    public float getCurrentMoney() {
        return currentMoney;
    }

    /**
     * A call with an int argument, such as setCurrentMoney(5), selects this overload and widens 5
     * to 5.0f. Ints above 16777216 may round to the nearest float, for example 16777217 becomes
     * 16777216.0f.
     */
    public void setCurrentMoney(int currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public int getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(int withDraw) {
        this.withDraw = withDraw;
    }

    public void setWechatNumber(String wechatNumber) {
        this.wechatNumber = wechatNumber;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


	/**
	 * A float argument such as 2.5f selects this overload and is stored unchanged. The getter
	 * always returns a float, whichever setter was used.
	 */
	public void setCurrentMoney(float currentMoney) {
		this.currentMoney = currentMoney;
	}

	public List<String> getWithDrawList() {
        return withDrawList;
    }

    public void setWithDrawList(List<String> withDrawList) {
        this.withDrawList = withDrawList;
    }

    public String getYinbiAmount() {
        return yinbiAmount;
    }

    public void setYinbiAmount(String yinbiAmount) {
        this.yinbiAmount = yinbiAmount;
    }

    public String getWithDrawType() {
		return withDrawType;
	}

	public void setWithDrawType(String withDrawType) {
		this.withDrawType = withDrawType;
	}

	public String getScreenVideoAd() {
		return screenVideoAd;
	}

	public void setScreenVideoAd(String screenVideoAd) {
		this.screenVideoAd = screenVideoAd;
	}
    
    
}
