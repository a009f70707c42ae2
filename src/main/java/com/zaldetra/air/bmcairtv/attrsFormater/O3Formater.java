/*
 * Turns raw ozone readings into a display value, a level, and the resources for a round gauge.
 * getValue makes a Double from the raw integer, or null when the reading is missing or equals
 * 0xffff. getLevel passes that value through AirLevelUtils.getO3Level. getLevelColor, getRoundBg
 * and getLevelText are then read with that level as an index. getInstance creates one shared
 * instance and hands it out.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import com.zaldetra.air.bmcairtv.R;
import com.zaldetra.air.bmcairtv.utils.AirLevelUtils;

public class O3Formater implements IAttrsFormater {
    /**
     * Each table is indexed by level. Levels 0 and 1 share the first image, and getLevel must
     * return a value from 0 to 6.
     */
    private static final int BG_ROUND[] = {
            R.mipmap.pm25_bg_round1,
            R.mipmap.pm25_bg_round1,
            R.mipmap.pm25_bg_round2,
            R.mipmap.pm25_bg_round3,
            R.mipmap.pm25_bg_round4,
            R.mipmap.pm25_bg_round5,
            R.mipmap.pm25_bg_round6
    };

    private static final int BG_ROUND2[] = {
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg1,
            R.mipmap.round_s_bg2,
            R.mipmap.round_s_bg3,
            R.mipmap.round_s_bg4,
            R.mipmap.round_s_bg5,
            R.mipmap.round_s_bg6
    };

    /**
     * Level 0 shows the default text. After that, levels pair up on one label: 1–2, 3–4 and 5–6.
     */
    private static final int LEVEL_TEXT[] = {
            R.string.level_default,
            R.string.level1_good,
            R.string.level1_good,
            R.string.level2_liang,
            R.string.level2_liang,
            R.string.level3_cha,
            R.string.level3_cha
    };

    /**
     * Levels 0 and 1 both map to color 0. Every higher level n maps to n−1, so level 4 gives 3.
     */
    private static final int LEVEL_COLOR[] = {
            0,
            0,
            1,
            2,
            3,
            4,
            5
    };


    /**
     * Starts as null and is filled on the first getInstance call.
     */
    private static IAttrsFormater Instance = null;

    double mRoundMin = 0;
    double mRoundMax = 250;
    int mTvNameResid = R.string.o3;
    int mTvUnitResid = R.string.pm25_unit;
    int mShowScale = 0;

    @Override
    public Double getValue(Integer value) {
        Double newValue = null;
        // A null input or a raw 0xffff gives null, which getLevel turns into level 0. Any other
        // reading passes through unchanged, so 87 becomes 87.0.
        if (value != null && value != 0xffff) {
            newValue = value.doubleValue();
        }
        return newValue;
    }

    @Override
    public int getLevel(Double value) {
        int level = 0;
        if (value != null) {
            // intValue truncates the value before the lookup, so 87.9 is leveled as 87.
            level = AirLevelUtils.getO3Level(value.intValue());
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
        int[] bgs;
        // A string switch throws NullPointerException on a null className. Only "RoundViewBig"
        // gets the large images; every other name gets the small set.
        switch (className) {
            case "RoundViewBig":
                bgs = BG_ROUND;
                break;
            default:
                bgs = BG_ROUND2;
                break;
        }
        return bgs;
    }

    @Override
    public int[] getLevelText() {
        return LEVEL_TEXT;
    }

    @Override
    public int getLevelColor(Double value) {
        int level = getLevel(value);
        // The array is indexed directly with the level, so a level above 6 throws.
        return LEVEL_COLOR[level];
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static IAttrsFormater getInstance() {
        if (Instance == null)
            Instance = new O3Formater();
        return Instance;
    }
}
