package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * Sign-in answer: the encrypted user token.
 */
public class UserLoginBean implements Serializable {
    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}
