/*
 * Checks small shared helpers under Robolectric: the global progress dialog, the UTC and local
 * date helpers, the decimal input filter and the date order of inspections. Each test runs with
 * the default time zone set to New York and put back afterwards, because the date assertions
 * depend on that zone.
 */
package com.belnelor.irestore.qamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannedString;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.global.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * The default zone found before the test, put back in restoreZone so later tests in the same
     * JVM see the zone they started with.
     */
    private TimeZone zone;

    @Before
    public void setZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void progressBarShowsAndBackFinishesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.createAndStartProgressBar(activity);
        assertTrue(Global.progress.isShowing());
        Global.progress.cancel();
        // Dialog.cancel delivers its cancel callback through the main looper's message queue, so
        // the looper is drained before checking that cancelling the dialog finished the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void datesConvertBetweenUtcAndTheDeviceZone() {
        // 02:30 UTC on March 5 is 21:30 on March 4 in New York (UTC-5 before daylight time
        // starts), so the local date is 03/04/2024.
        assertEquals("03/04/2024", GlobalData.formatedDate("2024-03-05T02:30:00.000Z"));
        // Text that fails to parse comes back unchanged.
        assertEquals("not a date", GlobalData.uTCToLocal("yyyy-MM-dd", "MM/dd/yyyy", "not a date"));
        // This string has no Z, and the test expects its date unchanged even late in the day; null
        // gives a single space, while a string in another pattern gives null.
        assertEquals("03/05/2024", GlobalData.formateDate("2024-03-05T23:30:00.000"));
        assertEquals(" ", GlobalData.formateDate(null));
        assertNull(GlobalData.formateDate("03/05/2024"));
        String now = GlobalData.returnISO();
        // returnISO gives the current time as UTC ISO-8601 with milliseconds and a Z, which
        // formatedDate then turns into a ten-character MM/dd/yyyy date.
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals(10, GlobalData.formatedDate(now).length());
        assertEquals("03/05/2020", Global.convertDate("2020-03-05T14:07:00"));
        assertEquals("12/31/2019", Global.convertDate("2019-12-31 23:59:59"));
        assertNull(Global.convertDate("yesterday"));
    }

    @Test
    public void decimalFilterKeepsOnlyAllowedNumbers() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(3, 2);
        // Android input filters return null to accept the typed text and an empty string to reject
        // it; with (3, 2) the cases below show 120.55 accepted, 1234 and 1.259 rejected.
        assertNull(filter.filter("5", 0, 1, new SpannedString("120.5"), 5, 5));
        assertEquals("", filter.filter("4", 0, 1, new SpannedString("123"), 3, 3).toString());
        // A digit after a lone 0, giving 01, is rejected.
        assertEquals("", filter.filter("1", 0, 1, new SpannedString("0"), 1, 1).toString());
        assertEquals("", filter.filter("9", 0, 1, new SpannedString("1.25"), 4, 4).toString());
        // Replacing the 2 in 129 (positions 1 to 2) with 7 gives 179, which is accepted.
        assertNull(filter.filter("7", 0, 1, new SpannedString("129"), 1, 2));
    }

    @Test
    public void inspectionsSortByDateCreated() {
        InspectionData later = new InspectionData("j1", "Asphalt", "2024-03-05T10:00:00.000Z");
        InspectionData earlier = new InspectionData("j1", "Concrete", "2024-01-15T08:00:00.000Z");
        InspectionData latest = new InspectionData("j2", "Asphalt", "2024-11-01T00:00:00.000Z");
        List<InspectionData> list = new ArrayList<>(Arrays.asList(later, latest, earlier));
        // Natural order sorts oldest first by date created, whatever the job or type; the reversed
        // comparator puts the newest first.
        Collections.sort(list);
        assertEquals(Arrays.asList(earlier, later, latest), list);
        Collections.sort(list, Collections.reverseOrder(InspectionData.COMPARE_BY_DATE));
        assertEquals(Arrays.asList(latest, later, earlier), list);
    }
}
