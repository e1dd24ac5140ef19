/*
 * Checks Utils' duration format and three date formats, pinning the default zone to UTC so the
 * dates don't depend on the machine.
 */
package reve.revechat.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void durationAndDateFormats() {
        assertEquals("00:00:00", Utils.getDurationOnly(0));
        assertEquals("00:01:05", Utils.getDurationOnly(65000));
        // 3723999 ms is 1 h 2 min 3.999 s; the fraction is dropped, not rounded.
        assertEquals("01:02:03", Utils.getDurationOnly(3723999L));
        // 100000000 ms is 27 h 46 min 40 s; hours pass 24 instead of wrapping.
        assertEquals("27:46:40", Utils.getDurationOnly(100000000L));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long ts = 1700000000000L; // 14 Nov 2023 22:13:20 UTC
            assertEquals("14 Nov, 10:13 PM", Utils.getDate(ts));
            assertEquals("14 Nov 2023, 10:13 PM", Utils.getCurrentDateTime(ts));
            assertEquals("14 Nov 2023", Utils.getCurrentDate(ts));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
