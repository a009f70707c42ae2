/*
 * Maps air-quality readings to integer bands, where a higher band means a higher reading; each
 * upper bound is inclusive, and most methods return 0 for a zero or negative reading.
 */
package com.zaldetra.air.bmcairtv.utils;

public final class AirLevelUtils {
    //PM2.5 等级
    public static int getPM25Level(int val){
        // For example 80 is past 75 but within 115, giving band 3; anything above 250 is 6.
        return val<=0?0:
                val<=35?1:
                        val<=75?2:
                                val<=115?3:
                                        val<=150?4:
                                                val<=250?5:6;
    }
    //二氧化碳等级
    public static int getCo2Level(int val){
        return val<=0?0:
                val<=1500?1:
                        val<=2000?2:
                                val<=2500?3:4;
    }
    //Tvoc等级
    public static int getTvocLevel(double val){
        return val<=0?0:
                val<=0.5?1:
                        val<=1?2:
                                val<=1.5?3:4;

    }

    //温度等级
    public static int getTemperatureLevel(double val){
        // Has no 0 band: anything below 18 is 1, 18 through 26 is 2, above 26 is 3.
        return val<18?1:val<=26?2:3;
    }
    //湿度等级
    public static int getHumidityLevel(double val){
        return val<=0?0:val<40?1:val<=70?2:3;
    }

    //o3等级
    public static int getO3Level(int val) {
        //0-50   0-1
        //50-100 1-2
        //100-150 2-3
        //150-200 3-4
        //200-250 4-5
        //250-   5-6
        return val<=0?0:
                val<=50?1:
                        val<=100?2:
                                val<=150?3:
                                        val<=200?4:
                                                val<=250?5:6;

    }

}
