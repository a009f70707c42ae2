/*
 * Small gauge set up with a Co2Formater in its constructor, so range, captions and arc images come
 * from that formatter. Its setValue(Integer) bypasses the formatter's conversion and shows the raw
 * reading unscaled, with the level taken from AirLevelUtils.getCo2Level.
 */
package com.zaldetra.air.bmcairtv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.attrsFormater.Co2Formater;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class RoundViewCo2 extends RoundViewSmall {


    public RoundViewCo2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.initValue(new Co2Formater());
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
     * Null or 65535 both count as no reading and show "-" at level 0. Otherwise a raw 800 is shown
     * as 800 with the formatter's decimals. The level returned must fit the formatter's level
     * arrays.
     */
    public void setValue(Integer data){
        Double d = null;
        int curLevel = 0;
        if (data!=null && data!=65535){
            d = data.doubleValue();
            curLevel = AirLevelUtils.getCo2Level(data);
        }
        setValue(d,curLevel);
    }

}
