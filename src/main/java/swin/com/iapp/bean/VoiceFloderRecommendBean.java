package swin.com.iapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs five titles with five VoiceFloderBean lists under matching prefixes: day, week, total,
 * origin and new. Each title and each list is a separate field with its own setter, so nothing
 * keeps a title in step with its list. A caller that sets one half of a pair must set the other
 * itself, because a null title next to a filled list, or the reverse, is a valid state. All ten
 * fields start null.
 */
public class VoiceFloderRecommendBean implements Serializable {
    private String weekTitle;
    private String totalTitle;
    private String originTitle;
    private String newTitle;
    private String dayTitle;
    /**
     * Each list field keeps the exact reference passed to its setter, without copying. Later
     * changes the caller makes to that list show up here, and null is accepted.
     */
    private List<VoiceFloderBean> dayFolderList;
    private List<VoiceFloderBean> weekFolderList;
    private List<VoiceFloderBean> totalFolderList;
    private List<VoiceFloderBean> originFolderList;
    private List<VoiceFloderBean> newFolderList;
    
    /**
     * The list accessors for week, total, origin and new come first, then the titles; the day list
     * and day title accessors sit at the end, so search by name rather than by position.
     */
    public List<VoiceFloderBean> getWeekFolderList() {
		return weekFolderList;
	}
	public void setWeekFolderList(List<VoiceFloderBean> weekFolderList) {
		this.weekFolderList = weekFolderList;
	}
	public List<VoiceFloderBean> getTotalFolderList() {
		return totalFolderList;
	}
	public void setTotalFolderList(List<VoiceFloderBean> totalFolderList) {
		this.totalFolderList = totalFolderList;
	}
	public List<VoiceFloderBean> getOriginFolderList() {
		return originFolderList;
	}
	public void setOriginFolderList(List<VoiceFloderBean> originFolderList) {
		this.originFolderList = originFolderList;
	}
	public List<VoiceFloderBean> getNewFolderList() {
		return newFolderList;
	}
	public void setNewFolderList(List<VoiceFloderBean> newFolderList) {
		this.newFolderList = newFolderList;
	}
	public String getWeekTitle() {
        return weekTitle;
    }

    public void setWeekTitle(String weekTitle) {
        this.weekTitle = weekTitle;
    }

    public String getTotalTitle() {
        return totalTitle;
    }

    public void setTotalTitle(String totalTitle) {
        this.totalTitle = totalTitle;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public void setOriginTitle(String originTitle) {
        this.originTitle = originTitle;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public List<VoiceFloderBean> getDayFolderList() {
        return dayFolderList;
    }

    public void setDayFolderList(List<VoiceFloderBean> dayFolderList) {
        this.dayFolderList = dayFolderList;
    }

    public String getDayTitle() {
        return dayTitle;
    }

    public void setDayTitle(String dayTitle) {
        this.dayTitle = dayTitle;
    }
    
}
