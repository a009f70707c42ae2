/*
 * Small gauge whose setValue(Integer) reads the raw value as tenths with an offset of 500 and gets
 * its level from AirLevelUtils.getTemperatureLevel. Range and captions come from whatever
 * initValue a caller applies, otherwise from the base defaults.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class RoundViewTemper extends RoundViewSmall {


    public RoundViewTemper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int[] BG_ROUND={
        R.mipmap.round_s_bg1,
        R.mipmap.round_s_bg2,
        R.mipmap.round_s_bg1,
        R.mipmap.round_s_bg3
    };


    private static final int[] LEVEL_TEXT={
        R.string.level_default,
        R.string.level1_temper,
        R.string.level2_temper,
        R.string.level3_temper
    };

    public void setValue(Integer data){
        Double d = null;
        int curLevel = 0;
        // A raw 0 skips the update entirely and leaves the previous display in place. Null or
        // 65535 show "-". Otherwise raw 753 becomes (753-500)/10 = 25.3, and raw 300 becomes
        // -20.0.
        if (data == null || data.intValue()!=0){
            if (data!=null && data!=65535){
                d = (data.doubleValue()-500.0)/10;
                curLevel = AirLevelUtils.getTemperatureLevel(d);
            }
            setValue(d,curLevel);
        }
    }



}
