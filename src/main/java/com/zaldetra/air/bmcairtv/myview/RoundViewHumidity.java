/*
 * Small gauge whose setValue(Integer) reads the raw value as tenths of a unit and gets its level
 * from AirLevelUtils.getHumidityLevel. It does not call initValue itself, so range, captions and
 * decimals stay at the base defaults until a caller supplies a formatter.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class RoundViewHumidity extends RoundViewSmall {


    public RoundViewHumidity(@NonNull Context context, @Nullable AttributeSet attrs) {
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
        R.string.level1_humi,
        R.string.level2_humi,
        R.string.level3_humi
    };

    /**
     * Raw 456 becomes 45.6, while null or 65535 shows "-" at level 0.
     */
    public void setValue(Integer data){
        Double d = null;
        int curLevel =0;
        if (data!=null && data!=65535){
            d = data.doubleValue()/10;
            curLevel = AirLevelUtils.getHumidityLevel(d);
        }
        setValue(d,curLevel);
    }



}
