/*
 * Converts raw TVOC readings into a decimal value and maps it to a level for a round gauge.
 * getValue divides the raw integer by 100, or returns null for a missing or 0xffff reading.
 * getLevel passes the value to AirLevelUtils.getTvocLevel. The images, labels and color indices
 * below are all indexed by that level. getInstance lazily creates and reuses one shared instance.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class TvocFormater implements IAttrsFormater {
    /**
     * Levels 0 and 1 share the first image. The last entry, at index 4, uses round_s_bg6.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg2,
            R.mipmap.round_s_bg3,
            R.mipmap.round_s_bg6
    };

    /**
     * These are indexed by level 0 to 4. The level-4 label is the one used as the highest level
     * elsewhere.
     */
    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_good,
            R.string.level2_liang,
            R.string.level3_cha,
            R.string.level6_yan_zhong
    };

    /**
     * This table has six entries, while the image and label tables have five. Level 0 and level 1
     * both give 0.
     */
    private static final int LEVEL_COLOR[] = {
            0,
            0,
            1,
            2,
            3,
            4
    };

    private static IAttrsFormater Instance = null;

    double mRoundMin = 0;
    /**
     * The gauge spans 0 to 1.5 in the converted units.
     */
    double mRoundMax = 1.5;
    int mTvNameResid = R.string.tvoc;
    int mTvUnitResid = R.string.tvoc_unit;
    int mShowScale = 2;


    @Override
    public Double getValue(Integer value) {
        Double newValue = null;
        if (value != null && value != 0xffff) {
            // The reading is scaled down by 100, so 45 becomes 0.45 and 150 becomes 1.5, the top
            // of the gauge.
            newValue = value.doubleValue() / 100.0;
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        int level = 0;
        // The value is compared numerically with 65535. Any other non-null value is passed on
        // unchanged as a double.
        if (value != null && value != 0xffff) {
            level = AirLevelUtils.getTvocLevel(value);
        }
        return level;
    }

    @Override
    public double getRoundMin() {
        return mRoundMin;
    }

    @Override
    public double getRoundMax() {
        return mRoundMax;
    }

    @Override
    public int getTvNameResid() {
        return mTvNameResid;
    }

    @Override
    public int getTvUnitResid() {
        return mTvUnitResid;
    }

    @Override
    public int getShowScale() {
        return mShowScale;
    }

    @Override
    public int[] getRoundBg(String className) {
        return BG_ROUND;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    @Override
    public int getLevelColor(Double value) {
        int level = getLevel(value);
        return LEVEL_COLOR[level];
    }

    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new TvocFormater();

        return Instance;
    }
}
