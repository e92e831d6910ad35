/*
 * Stores one invite record as three Strings: device info, a screatSource value and a creation
 * time, the time kept as unparsed text.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class InviteRecordBean implements Serializable{
    private String deviceInfo;
    /**
     * The field and its accessors keep the spelling screatSource, so renaming one means renaming
     * all three.
     */
    private String  screatSource;
    private String createTime;

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getScreatSource() {
        return screatSource;
    }

    public void setScreatSource(String screatSource) {
        this.screatSource = screatSource;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
