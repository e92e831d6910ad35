/*
 * Holds a code and a message as public fields and converts them to a BaseResultEntity.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

public class SimpleResponse implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class.
     */
    private static final long serialVersionUID = -1477609349345966116L;
    public String code;
    public String msg;
    
    /**
     * Copies code into setCode and msg into setMessage on a new entity; null fields are passed
     * along as they are.
     */
    public BaseResultEntity toBaseResponse(){
        BaseResultEntity baseResultEntity = new BaseResultEntity();
        baseResultEntity.setCode(code);
        baseResultEntity.setMessage(msg);
        return baseResultEntity;
    }
    
    
}
