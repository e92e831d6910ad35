/*
 * Immutable label pair set once in the constructor: labelId is the kind of id a pack's floderType
 * joins with "&", and labelName is the text shown.
 */
package swin.com.iapp.bean;

import java.io.Serializable;

/**
 * A voice pack label: shown name and id.
 */
public class LabelTypeBean implements Serializable {
    private String labelName;
    private String labelId;

    public LabelTypeBean(String labelName, String labelId) {
        this.labelName = labelName;
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelId() {
        return labelId;
    }
}
