/*
 * Robolectric tests of CommonUtilities' number helpers. parseInt yields 0 for anything but plain
 * digits, and getValue formats a byte count in KB, MB, GB or TB.
 */
package com.pelvivik.androidinfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    @Test
    public void parseIntTakesDigitsOnly() {
        assertEquals(1804800, CommonUtilities.parseInt("1804800"));
        assertEquals(0, CommonUtilities.parseInt(""));
        assertEquals(0, CommonUtilities.parseInt(null));
        assertEquals(0, CommonUtilities.parseInt("-5"));
        assertEquals(0, CommonUtilities.parseInt("12 MHz"));
    }

    @Test
    public void getValueTakesTheLargestUnitAboveOne() {
        assertEquals("1.5 KB", CommonUtilities.getValue(1536));
        // 1048576 is exactly 1 MB yet prints as 1024 KB, so a unit is used only when the value is
        // above one of it.
        assertEquals("1024 KB", CommonUtilities.getValue(1048576));
        assertEquals("1.5 MB", CommonUtilities.getValue(1572864));
        assertEquals("4 GB", CommonUtilities.getValue(4L << 30));
        assertEquals("2 TB", CommonUtilities.getValue(2L << 40));
    }
}
