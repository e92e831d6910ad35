/*
 * Carries a set of path strings, one per source, plus a screenVideoAd string, each read and
 * written through its own getter and setter with no checks. Every field starts null and stays null
 * until set, and toString prints each as name='value', so an unset field shows as 'null' inside
 * quotes.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class CollectPathBean implements Serializable{
    /**
     * Each path field is an independent String; nothing here validates its format or checks that
     * the location exists.
     */
    private String duoduoCollectPath;
    private String zuiyouCollectPath;
    private String neteaseCollectPath;
    private String huohuaCollectPath;
    private String yiguanCollectPath;
    private String qqCollectPath;
    /**
     * Shares its name with fields in FloderDetailBean, InviteBean, SignInfoBean and
     * SocialBaseBean, but each class stores its own copy.
     */
    private String screenVideoAd;

    public String getDuoduoCollectPath() {
        return duoduoCollectPath;
    }

    public void setDuoduoCollectPath(String duoduoCollectPath) {
        this.duoduoCollectPath = duoduoCollectPath;
    }

    public String getZuiyouCollectPath() {
        return zuiyouCollectPath;
    }

    public void setZuiyouCollectPath(String zuiyouCollectPath) {
        this.zuiyouCollectPath = zuiyouCollectPath;
    }

    public String getNeteaseCollectPath() {
        return neteaseCollectPath;
    }

    public void setNeteaseCollectPath(String neteaseCollectPath) {
        this.neteaseCollectPath = neteaseCollectPath;
    }

    public String getHuohuaCollectPath() {
        return huohuaCollectPath;
    }

    public void setHuohuaCollectPath(String huohuaCollectPath) {
        this.huohuaCollectPath = huohuaCollectPath;
    }

    public String getYiguanCollectPath() {
        return yiguanCollectPath;
    }

    public void setYiguanCollectPath(String yiguanCollectPath) {
        this.yiguanCollectPath = yiguanCollectPath;
    }

    public String getQqCollectPath() {
        return qqCollectPath;
    }

    public void setQqCollectPath(String qqCollectPath) {
        this.qqCollectPath = qqCollectPath;
    }

    public String getScreenVideoAd() {
        return screenVideoAd;
    }

    public void setScreenVideoAd(String screenVideoAd) {
        this.screenVideoAd = screenVideoAd;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null field becomes the text null rather than
        // throwing, and a field holding a quote character is printed unescaped.
        return "CollectPathBean{" +
                "duoduoCollectPath='" + duoduoCollectPath + '\'' +
                ", zuiyouCollectPath='" + zuiyouCollectPath + '\'' +
                ", neteaseCollectPath='" + neteaseCollectPath + '\'' +
                ", huohuaCollectPath='" + huohuaCollectPath + '\'' +
                ", yiguanCollectPath='" + yiguanCollectPath + '\'' +
                ", qqCollectPath='" + qqCollectPath + '\'' +
                ", screenVideoAd='" + screenVideoAd + '\'' +
                '}';
    }
}
