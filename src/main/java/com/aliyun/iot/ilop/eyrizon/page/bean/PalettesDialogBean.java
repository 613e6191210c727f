/*
 * Holds a title and a color string, both set by the constructor, plus an optional float array set
 * later.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

/**
 * 取色面板dialog
 **/
public class PalettesDialogBean {
    private String title;
    private String color;
    /**
     * Stays null until setHsv is called. The getter returns this same array, so changes made
     * through it alter this bean's contents.
     */
    private float[] hsv;

    public PalettesDialogBean(String title, String color) {
        this.title = title;
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public float[] getHsv() {
        return hsv;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHsv(float[] hsv) {
        this.hsv = hsv;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
