/*
 * Implementations such as the CO2 and humidity formatters turn a raw Integer into a Double with
 * getValue, which getLevel and getLevelColor then take.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

/**
 * 设备属性的显示规则：原始值换算、等级、量程、名称和单位、小数位、圆弧背景、等级文字和颜色
 */
public interface IAttrsFormater {
    Double getValue(Integer value);

    int getLevel(Double value);

    double getRoundMin();

    double getRoundMax();

    int getTvNameResid();

    int getTvUnitResid();

    int getShowScale();

    int[] getRoundBg(String className);

    int[] getLevelText();

    int getLevelColor(Double value);
}
