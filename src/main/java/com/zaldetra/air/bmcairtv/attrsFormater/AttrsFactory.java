/*
 * Maps a device UI type to the ordered list of attribute names it shows, and maps those names to
 * formatters in the same order. Callers get the attributes first, then pass them to getFormatters.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

/**
 * 按设备的 UiType 给出要显示的属性，以及每个属性的显示规则
 */
public final class AttrsFactory {
    /**
     * Type 1 is the only list with TVOC.
     */
    private static final String[] ATTRS_TYPE1 = {"Pm25Value", "Co2Value", "TvocValue", "TemperatureValue", "HumidityValue"};
    private static final String[] ATTRS_TYPE2 = {"Pm25Value", "Co2Value", "TemperatureValue", "HumidityValue"};
    private static final String[] ATTRS_TYPE3 = {"Pm25Value", "TemperatureValue", "HumidityValue"};
    /**
     * Type 4 is the only list with O3.
     */
    private static final String[] ATTRS_TYPE4 = {"Pm25Value", "O3Value", "Co2Value", "TemperatureValue", "HumidityValue"};

    public static String[] getAttrs(int uiType) {
        // Any type other than 2, 3 or 4 falls back to type 1.
        switch (uiType) {
            case 2:
                return ATTRS_TYPE2;
            case 3:
                return ATTRS_TYPE3;
            case 4:
                return ATTRS_TYPE4;
            case 1:
            default:
                return ATTRS_TYPE1;
        }
    }

    public static IAttrsFormater[] getFormatters(String[] attrs) {
        // The result lines up index by index with attrs. A name with no formatter leaves a null in
        // its slot.
        IAttrsFormater[] formaters = new IAttrsFormater[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            formaters[i] = getFormatter(attrs[i]);
        }
        return formaters;
    }

    private static IAttrsFormater getFormatter(String attr) {
        // Each known name returns the object from its formatter's getInstance.
        switch (attr) {
            case "Pm25Value":
                return PM25Formater.getInstance();
            case "Co2Value":
                return Co2Formater.getInstance();
            case "TvocValue":
                return TvocFormater.getInstance();
            case "TemperatureValue":
                return TemperFormater.getInstance();
            case "HumidityValue":
                return HumidityFormater.getInstance();
            case "O3Value":
                return O3Formater.getInstance();
            default:
                return null;
        }
    }
}
