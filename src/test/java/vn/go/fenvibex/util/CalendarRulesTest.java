/*
 * Checks the calendar utilities against dates whose lunar dates and can-chi names are known.
 * DateUtil converts between solar and lunar dates, names years, months, days, hours and weekdays,
 * counts the days in a month and rates hours. CanChiCalendar maps a date to its event text and its
 * holiday image. Solar-to-lunar results are read as day, month, year and a leap-month flag, and
 * lunar-to-solar results as day, month and year.
 */
package vn.go.fenvibex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resource.DrawableIds;
import vn.go.fenvibex.fragment.calendar.CanChiCalendar;
import vn.go.fenvibex.model.ItemZodiacHour;

/** The calendar's rules, computed on the device, on dates whose lunar dates and names are known. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {
    /**
     * Every test calls this one shared DateUtil instance.
     */
    private static final DateUtil D = DateUtil.INSTANCE;

    @Test
    public void solarAndLunarDatesConvertBothWays() {
        // lunar new year 2024 and 2025, mid-autumn 2024, and 2023's leap second month
        assertArrayEquals(new int[]{1, 1, 2024, 0}, D.solarToLunarDefault(10, 2, 2024));
        // The day before lunar new year 2024 still belongs to lunar year 2023, and it is day 30 of
        // that year's twelfth month.
        assertArrayEquals(new int[]{30, 12, 2023, 0}, D.solarToLunarDefault(9, 2, 2024));
        assertArrayEquals(new int[]{1, 1, 2025, 0}, D.solarToLunarDefault(29, 1, 2025));
        assertArrayEquals(new int[]{15, 8, 2024, 0}, D.solarToLunarDefault(17, 9, 2024));
        // 22/3/2023 is the first day of the leap second month, so the last element is 1; the
        // 20/2/2023 case below is the ordinary second month.
        assertArrayEquals(new int[]{1, 2, 2023, 1}, D.solarToLunarDefault(22, 3, 2023));

        assertArrayEquals(new int[]{10, 2, 2024}, D.lunarToSolarDefault(1, 1, 2024));
        assertArrayEquals(new int[]{17, 9, 2024}, D.lunarToSolarDefault(15, 8, 2024));
        assertArrayEquals(new int[]{20, 2, 2023}, D.lunarToSolarDefault(1, 2, 2023));
        // With the leap flag set, the same lunar date 1/2/2023 falls a month later, on 22/3. Month
        // 3 of 2023 is not a leap month, so asking for its leap version yields all zeros.
        assertArrayEquals(new int[]{22, 3, 2023}, D.lunarToSolar(1, 2, 2023, 1, 7.0));
        assertArrayEquals(new int[]{0, 0, 0}, D.lunarToSolar(1, 3, 2023, 1, 7.0));
    }

    @Test
    public void canChiOfYearMonthDayAndHourAndTheWeekday() {
        assertEquals("Giáp Thìn", D.getYearCanChi(2024));
        assertEquals("Tân Sửu", D.getYearCanChi(2021));
        assertEquals("Bính Dần", D.getMonthCanChi(1, 2024));
        assertEquals("Giáp Tý", D.getMonthCanChi(11, 2023));
        assertEquals("Kỷ Dậu", D.getDayCanChi(1, 1, 2021));
        assertEquals("Giáp Thìn", D.getDayCanChi(10, 2, 2024));
        assertEquals("Giáp Tý", D.getHourCanChi(0, 10, 2, 2024));
        assertEquals("Mậu Thìn", D.getHourCanChi(8, 10, 2, 2024));
        assertEquals("Thứ Bảy", D.getWeekdayName(7));
        // 2024 is a leap year, so February has 29 days.
        assertEquals(29, D.getDaysInMonth(2, 2024));

        // a summer date where clocks move counts the same whole days as where they don't
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // June 2024 has summer time in Berlin and none in UTC, and both defaults must give the
            // same day name, so the count of whole days cannot slip because of the one-hour shift.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            String plain = D.getDayCanChi(10, 6, 2024);
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(plain, D.getDayCanChi(10, 6, 2024));
        } finally {
            // Restoring the zone keeps the change from reaching later tests in the same JVM.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void goodAndBadDaysFollowTheBranchesOfTheLunarMonth() {
        // 9/2/2024 is a Mão day, 15/2 a Dậu day, 17/2 a Hợi day, 10/2 a Thìn day
        assertEquals(D.getTypeUnfavorable(), D.getHourType(3, 9, 2, 2024));
        assertEquals(D.getTypeFavorable(), D.getHourType(3, 17, 2, 2024));
        assertEquals(D.getTypeFavorable(), D.getHourType(4, 17, 2, 2024));
        assertEquals(D.getTypeUnfavorable(), D.getHourType(4, 15, 2, 2024));
        assertEquals(D.getTypeFavorable(), D.getHourType(1, 11, 2, 2024)); // Tỵ
        assertEquals(D.getTypeNeutral(), D.getHourType(1, 10, 2, 2024)); // Thìn

        // a Thìn day's good hours: Dần, Thìn, Tỵ, Thân, Dậu, Hợi
        List<String> hours = new ArrayList<>();
        // getZodiacHours yields only the good hours, in order from Dần to Hợi.
        for (ItemZodiacHour h : D.getZodiacHours(10, 2, 2024)) hours.add(h.getName());
        assertEquals(java.util.Arrays.asList("Dần", "Thìn", "Tỵ", "Thân", "Dậu", "Hợi"), hours);
    }

    @Test
    public void eventsAndHolidayImagesBySolarAndLunarDate() {
        CanChiCalendar.Companion c = CanChiCalendar.Companion;
        // 10/2/2024 is lunar 1/1, so the lunar event is found from its solar date. 1/1/2025 hits a
        // solar event, and a date without an event gives an empty string.
        assertEquals("Tết Nguyên Đán", c.getEventsText(10, 2, 2024));
        assertEquals("Tết Dương Lịch", c.getEventsText(1, 1, 2025));
        assertEquals("", c.getEventsText(3, 3, 2025));
        // 29/1/2025 is lunar new year 2025, so it is matched through its lunar date.
        assertEquals(DrawableIds.img_calendar_new_year_lunar, c.getImageHoliday(29, 1, 2025));
        assertEquals(DrawableIds.img_calendar_chrismast, c.getImageHoliday(25, 12, 2024));
        // A date without a holiday gives -1 instead of a drawable id.
        assertEquals(-1, c.getImageHoliday(3, 3, 2025));
    }
}
