package com.elvavan.scrossapp.model;

import java.io.Serializable;

/**
 * Serializable so that an ItemGroup holding a list of these can be Java-serialized.
 */
public class TextItem implements Serializable {

    String value;
    String label;
    String note;
    String code;
    boolean selected = false;
    String extra;

    /**
     * Parameter order is label, value, code, extra, which differs from field order. note stays
     * null until setNote runs.
     */
    public TextItem(String label, String value, String code, String extra) {

        this.label = label;
        this.code = code;
        this.extra = extra;
        this.value = value;

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExtra() {
        return extra;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
