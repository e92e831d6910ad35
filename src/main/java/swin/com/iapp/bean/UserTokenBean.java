package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * The decrypted user token: the device id it is bound to.
 */
public class UserTokenBean implements Serializable {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
