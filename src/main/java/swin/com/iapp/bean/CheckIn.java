/*
 * Holds one check-in entry, a date, a score and a checked-in flag, filled by the all-argument
 * constructor or the setters; SignInfoBean carries lists of it.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class CheckIn implements Serializable {

    private String checkDate;
    private String checkScore;
    /**
     * Primitive flag defaults to false, so a bean built with the no-argument constructor reads as
     * not checked in.
     */
    private boolean isCheckIn;

    public CheckIn() {
    }

    public CheckIn(String checkDate, String checkScore, boolean isCheckIn) {
        this.checkDate = checkDate;
        this.checkScore = checkScore;
        this.isCheckIn = isCheckIn;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getCheckScore() {
        return checkScore;
    }

    public void setCheckScore(String checkScore) {
        this.checkScore = checkScore;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }

    public void setCheckIn(boolean checkIn) {
        isCheckIn = checkIn;
    }

}
