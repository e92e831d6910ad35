package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A note drawn from or put into the love box.
 */
public class LoveBoxResultBean implements Serializable {
    private String content;
    private String createTime;
    private String wechatno;
    private String gender;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWechatno() {
        return wechatno;
    }

    public String getGender() {
        return gender;
    }
}
