/*
 * Describes one pendant by an int resource value, an animation resource string and a name, built
 * either all at once by the three-argument constructor or through setters.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class PendantBean implements Serializable{

    /**
     * An int, so an unset value reads as 0, whereas the animation resource beside it is a String
     * and reads as null.
     */
    private int pendantRes;
    private String pendantAnimationRes;
    private String pendantName;

    public PendantBean(){

    }

    public PendantBean(int pendantRes, String pendantAnimationRes, String pendantName) {
        this.pendantRes = pendantRes;
        this.pendantAnimationRes = pendantAnimationRes;
        this.pendantName = pendantName;
    }

    public int getPendantRes() {
        return pendantRes;
    }

    public void setPendantRes(int pendantRes) {
        this.pendantRes = pendantRes;
    }

    public String getPendantAnimationRes() {
        return pendantAnimationRes;
    }

    public void setPendantAnimationRes(String pendantAnimationRes) {
        this.pendantAnimationRes = pendantAnimationRes;
    }

    public String getPendantName() {
        return pendantName;
    }

    public void setPendantName(String pendantName) {
        this.pendantName = pendantName;
    }

}
