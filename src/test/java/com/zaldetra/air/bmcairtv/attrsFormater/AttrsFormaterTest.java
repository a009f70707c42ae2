/*
 * Checks the air-quality formatters and AttrsFactory. Every raw reading from -1 to 0xffff must
 * give a level and a bar colour that fit their arrays, sample raw values must decode and grade
 * right at their level boundaries, and each UiType must map to its attrs and each attr to its
 * formatter singleton.
 */
package com.zaldetra.air.bmcairtv.attrsFormater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldetra.air.bmcairtv.R;

import org.junit.Test;

public class AttrsFormaterTest {
    private static final IAttrsFormater[] ALL = {PM25Formater.getInstance(), Co2Formater.getInstance(), TvocFormater.getInstance(),
            TemperFormater.getInstance(), HumidityFormater.getInstance(), O3Formater.getInstance()};

    @Test
    public void everyLevelAFormaterCanReturnHasItsImagesTextAndBarColour() {
        for (IAttrsFormater formater : ALL) {
            String name = formater.getClass().getSimpleName();
            // The sweep includes 0xffff, which PM2.5 and humidity decode to null, so getLevel and
            // getLevelColor are run on null too.
            for (int raw = -1; raw <= 0xffff; raw++) {
                Double value = formater.getValue(raw);
                int level = formater.getLevel(value);
                // A level is an index into the image and text arrays, so it must stay below each
                // array's length.
                assertTrue(name + " big image of level " + level, level < formater.getRoundBg("RoundViewBig").length);
                assertTrue(name + " small image of level " + level, level < formater.getRoundBg("RoundViewSmall").length);
                assertTrue(name + " text of level " + level, level < formater.getLevelText().length);
                int colour = formater.getLevelColor(value);
                assertTrue(name + " bar colour " + colour, colour >= 0 && colour < 6);
            }
        }
    }

    @Test
    public void rawReadingsAreDecodedAndGraded() {
        IAttrsFormater pm25 = PM25Formater.getInstance();
        assertNull(pm25.getValue(0xffff));
        assertEquals(0, pm25.getLevel(null));
        // PM2.5 bounds are inclusive at the top: 35 is level 1 and 36 is level 2, while 251 is
        // already level 6.
        assertEquals(1, pm25.getLevel(pm25.getValue(35)));
        assertEquals(2, pm25.getLevel(pm25.getValue(36)));
        assertEquals(6, pm25.getLevel(pm25.getValue(251)));

        IAttrsFormater co2 = new Co2Formater();
        // CO2 is not scaled: raw 1500 gives 1500.0, the top of level 1, and 2501 is level 4, whose
        // text is level6_yan_zhong.
        assertEquals(1500.0, co2.getValue(1500), 0);
        assertEquals(1, co2.getLevel(1500.0));
        assertEquals(2, co2.getLevel(1501.0));
        assertEquals(4, co2.getLevel(2501.0));
        assertEquals(R.string.level6_yan_zhong, co2.getLevelText()[4]);
        assertEquals(0, co2.getShowScale());
        assertEquals(3000, co2.getRoundMax(), 0);

        IAttrsFormater humidity = HumidityFormater.getInstance();
        // Humidity is the raw value divided by ten, so 655 gives 65.5; 700 is still level 2 and
        // 701 is level 3.
        assertEquals(65.5, humidity.getValue(655), 1e-9);
        assertEquals(1, humidity.getLevel(humidity.getValue(399)));
        assertEquals(2, humidity.getLevel(humidity.getValue(700)));
        assertEquals(3, humidity.getLevel(humidity.getValue(701)));
        assertNull(humidity.getValue(0xffff));
        assertEquals(1, humidity.getShowScale());
        assertEquals(100, humidity.getRoundMax(), 0);

        // TVOC raw 45 gives 0.45, and temperature raw 750 gives 25.0, which is temperature level
        // 2.
        assertEquals(0.45, TvocFormater.getInstance().getValue(45), 1e-9);
        assertEquals(25.0, TemperFormater.getInstance().getValue(750), 1e-9);
        assertEquals(2, TemperFormater.getInstance().getLevel(25.0));
        assertEquals(3, O3Formater.getInstance().getLevel(101.0));
    }

    @Test
    public void uiTypeChoosesTheAttrsAndEachAttrItsFormater() {
        String[] type1 = {"Pm25Value", "Co2Value", "TvocValue", "TemperatureValue", "HumidityValue"};
        assertArrayEquals(type1, AttrsFactory.getAttrs(1));
        assertArrayEquals(new String[]{"Pm25Value", "Co2Value", "TemperatureValue", "HumidityValue"}, AttrsFactory.getAttrs(2));
        assertArrayEquals(new String[]{"Pm25Value", "TemperatureValue", "HumidityValue"}, AttrsFactory.getAttrs(3));
        assertArrayEquals(new String[]{"Pm25Value", "O3Value", "Co2Value", "TemperatureValue", "HumidityValue"}, AttrsFactory.getAttrs(4));
        // UiType 0 and 9 lie outside 1 to 4 and fall back to type 1's five attrs.
        assertArrayEquals(type1, AttrsFactory.getAttrs(0));
        assertArrayEquals(type1, AttrsFactory.getAttrs(9));

        // getFormatters keeps the order of the attrs it is given and returns the shared instances,
        // which is why assertSame holds.
        IAttrsFormater[] formaters = AttrsFactory.getFormatters(AttrsFactory.getAttrs(4));
        assertSame(PM25Formater.getInstance(), formaters[0]);
        assertSame(O3Formater.getInstance(), formaters[1]);
        assertSame(Co2Formater.getInstance(), formaters[2]);
        assertSame(TemperFormater.getInstance(), formaters[3]);
        assertSame(HumidityFormater.getInstance(), formaters[4]);
        assertSame(TvocFormater.getInstance(), AttrsFactory.getFormatters(type1)[2]);
    }
}
