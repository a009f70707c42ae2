/*
 * A label and a seconds value that cannot change after construction, plus a selected flag for the
 * settings list.
 */
package com.zaldetra.air.bmcairtv.Model;

/**
 * 轮播时间选项：显示文字和秒数
 */
public class TimeItem {
    private String text;
    private int value;
    private boolean isSelected;

    public TimeItem(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
