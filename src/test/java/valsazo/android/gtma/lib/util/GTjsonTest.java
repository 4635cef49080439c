/*
 * Checks that GTjson writes a Date as the string "/Date(ms)/" holding epoch milliseconds, reads
 * that form back to an equal Date, and reads an empty string as null.
 */
package valsazo.android.gtma.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GTjsonTest {
    @Test
    public void datesTravelAsDotNetDates() {
        Date d = new Date(1700000000000L);
        String json = GTjson.get().toJson(d);
        // The 1700000000000 milliseconds appear unchanged in the string, with no time-zone suffix.
        assertEquals("\"/Date(1700000000000)/\"", json);
        assertEquals(d, GTjson.get().fromJson("\"/Date(1700000000000)/\"", Date.class));
        assertNull(GTjson.get().fromJson("\"\"", Date.class)); // an unset date from the server
    }
}
