/*
 * Converts raw sensor counts into display values by fixed scaling.
 */
package com.zaldetra.air.bmcairtv.utils;

public final class AirValueUtils {
    //运算：TVOC数值乘以0.01
    public static double getTvocValue(float value){
        return value/100.0;
    }

    //运算：（温度数值-500）/10
    public static double getTemperValue(float value){
        // For example a raw 750 gives (750-500)/10 = 25.0.
        return (value-500.0)/10.0;
    }

    //运算：湿度数值/10
    public static double getHumidityValue(float value){
        return value/10.0;
    }
}
