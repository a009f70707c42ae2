/*
 * Small gauge whose setValue(Integer) reads the raw value as hundredths and gets its level from
 * AirLevelUtils.getTvocLevel. Range, captions and decimals follow initValue if a caller applies
 * one, otherwise the base defaults.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class RoundViewTvoc extends RoundViewSmall {


    public RoundViewTvoc(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int[] BG_ROUND={
        R.mipmap.round_s_bg1,
        R.mipmap.round_s_bg1,
        R.mipmap.round_s_bg2,
        R.mipmap.round_s_bg3,
        R.mipmap.round_s_bg6
    };


    private static final int[] LEVEL_TEXT={
        R.string.level_default,
        R.string.level1_good,
        R.string.level2_liang,
        R.string.level3_cha,
        R.string.level6_yan_zhong
    };

    /**
     * Raw 125 becomes 1.25, while null or 65535 shows "-" at level 0 with the dot at the arc
     * start.
     */
    public void setValue(Integer data){
        Double d = null;
        int curLevel = 0;
        if (data!=null && data!=65535){
            d = data.doubleValue()/100;
            curLevel = AirLevelUtils.getTvocLevel(d);
        }
        setValue(d,curLevel);
    }



}
