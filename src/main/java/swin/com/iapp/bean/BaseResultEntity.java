package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * Envelope of every server answer: a code, a message and the data (often an AES-encrypted
 * string that the caller decrypts).
 */
public class BaseResultEntity<T> implements Serializable {
    private String code;
    private String message;
    private T data;

    public BaseResultEntity() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
