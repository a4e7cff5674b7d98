/*
 * Robolectric tests that start the menu, open each utility screen from its card or from an item in
 * a card's strip, and check the texts, counts and values it shows. Every screen test begins with
 * UtilHost.startMenu and reaches its screen by a card key, then polls with the UtilHost and
 * AppHost wait helpers before asserting, since the screens fill in after they open. The server
 * started once in class setup is up before any menu is built. The last test calls the car price
 * formatter directly, with no screen.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.anychart.AnyChartView;
import com.anychart.charts.Cartesian;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.bike.ui.BikeFragment;
import app.calendar.fragment.CalendarDateDetailFragment;
import app.calendar.fragment.CalendarFragment;
import app.calendar.fragment.SolarLunarDialog;
import app.covid.vn.CovidVnFragment;
import app.currency.ui.CurrencyConverterDialog;
import app.currency.ui.CurrencySelectSheet;
import app.gold.ui.GoldFragment;
import app.resource.ViewIds;
import car.brand.ui.CarBrandDialogFragment;
import car.brand.ui.CarItemFragment;
import vn.galnodex.ntvgo.AppHost;

/** The utilities' screens, each opened from its menu card against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UtilityScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        // Called once for the whole class, before any test builds the menu and opens the screens
        // that read from it.
        AppHost.server();
    }

    /**
     * Drives the solar–lunar converter both ways: solar 17/9/2024 must read as lunar 15/8, lunar
     * 1/1 of the same year must come back as solar 10/2/2024, and the View button then opens that
     * date's detail.
     */
    @Test
    public void convertDateTurnsSolarAndLunarDatesIntoEachOtherAndOpensTheDetail() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        UtilHost.card(menu, "calendar").findViewById(ViewIds.buttonConvertDate).performClick();
        CalendarFragment calendar = UtilHost.shown(menu, CalendarFragment.class);
        SolarLunarDialog convert = UtilHost.shown(calendar, SolarLunarDialog.class);

        View v = convert.requireView();
        NumberPicker day = v.findViewById(ViewIds.pickerDate);
        // The day picker's scroll listener is read from its private field so the test can fire the
        // idle-scroll event itself; setting picker values from code fires no scroll event, and the
        // converted texts are awaited only after this call.
        NumberPicker.OnScrollListener scrolled = ReflectionHelpers.getField(day, "mOnScrollListener");
        ((NumberPicker) v.findViewById(ViewIds.pickerLunar)).setValue(0);
        ((NumberPicker) v.findViewById(ViewIds.pickerYear)).setValue(2024);
        ((NumberPicker) v.findViewById(ViewIds.pickerMonth)).setValue(9);
        // With the lunar picker at 0 the pickers are read as a solar date; year, month and day are
        // all set before the idle event, so the conversion sees the full date.
        day.setValue(17);
        scrolled.onScrollStateChange(day, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        // Solar 17/9/2024 is expected as a Tuesday, lunar day 15 of month 8 in the Giáp Thìn year.
        UtilHost.waitForTexts(convert, "Thứ Ba, 17/9/2024", "Âm lịch: 15/8 năm Giáp Thìn");

        ((NumberPicker) v.findViewById(ViewIds.pickerLunar)).setValue(1);
        ((NumberPicker) v.findViewById(ViewIds.pickerMonth)).setValue(1);
        // With the lunar picker at 1 the same pickers are read as a lunar date, so 1/1 with the
        // year still at 2024 maps to solar 10/2/2024.
        day.setValue(1);
        scrolled.onScrollStateChange(day, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        UtilHost.waitForTexts(convert, "Thứ Bảy, 10/2/2024", "Âm lịch: 1/1 năm Giáp Thìn");

        // The detail is looked up under the calendar fragment, not the dialog, and must show the
        // date the dialog last converted.
        v.findViewById(ViewIds.buttonView).performClick();
        CalendarDateDetailFragment detail = UtilHost.shown(calendar, CalendarDateDetailFragment.class);
        // Besides both dates, the detail carries the day and month stem names, the holiday name
        // and a zodiac hour with its time span.
        UtilHost.waitForTexts(detail, "Thứ Bảy, 10/2/2024", "Âm lịch: 1/1 năm Giáp Thìn", "Ngày: Giáp Thìn", "Tháng: Bính Dần",
                "Tết Nguyên Đán", "Dần", "(3-5h)");
        assertEquals(6, ((RecyclerView) detail.requireView().findViewById(ViewIds.recyclerViewZodiacHour)).getAdapter().getItemCount());
    }

    /**
     * Checks today's tile against the app's own lunar conversion, opens the month-grid cell for
     * day 1, then pages the month pager to both ends and checks that the pages added there carry
     * their months' holiday images.
     */
    @Test
    public void theCalendarShowsTodayAndTheMonthGridWhoseDaysOpenTheirDetail() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        CalendarFragment calendar = UtilHost.open(menu, "calendar", CalendarFragment.class);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The expected year name is computed with the same DateUtil the app uses, so the check
        // holds whatever today is; Calendar months are 0-based, hence the +1.
        int[] lunar = vn.go.fenvibex.util.DateUtil.INSTANCE.solarToLunarDefault(now.get(java.util.Calendar.DAY_OF_MONTH),
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.YEAR));
        UtilHost.waitForTexts(calendar, String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH)),
                "Năm " + vn.go.fenvibex.util.DateUtil.INSTANCE.getYearCanChi(lunar[2]));

        ((TabLayout) calendar.requireView().findViewById(ViewIds.tabLayout)).getTabAt(1).select();
        // A one-slot array lets the lambda below keep the grid it finds, since locals captured by
        // a lambda must be effectively final.
        RecyclerView[] grid = new RecyclerView[1];
        // Polls for up to 15 s until a shown month grid exists and has laid out at least seven
        // cells.
        AppHost.idleUntil(() -> (grid[0] = monthGrid(calendar.requireView())) != null && grid[0].getChildCount() >= 7, 15000);
        View first = null;
        // Stops at the first laid-out cell reading 1; if none reads 1, first stays null and the
        // click below throws.
        for (int i = 0; i < grid[0].getChildCount() && first == null; i++) {
            View cell = grid[0].getChildAt(i);
            if ("1".equals(((TextView) cell.findViewById(ViewIds.textDate)).getText().toString())) first = cell;
        }
        first.performClick();
        CalendarDateDetailFragment detail = UtilHost.shown(calendar, CalendarDateDetailFragment.class);
        String title = ((TextView) detail.requireView().findViewById(ViewIds.textTitle)).getText().toString();
        // The detail title must end with the first of the current month, e.g. ", 1/9/2024" when
        // run in September 2024.
        assertTrue(title, title.endsWith(", 1/" + (now.get(java.util.Calendar.MONTH) + 1) + "/" + now.get(java.util.Calendar.YEAR)));
        assertEquals(6, ((RecyclerView) detail.requireView().findViewById(ViewIds.recyclerViewZodiacHour)).getAdapter().getItemCount());

        // each month page, those added at both ends too, carries the holiday image of any day of its month
        android.view.ViewParent up = grid[0].getParent();
        while (!(up instanceof ViewPager2 && ((ViewPager2) up).getAdapter() instanceof app.forecast.adapter.CalendarAdapter)) up = up.getParent();
        ViewPager2 months = (ViewPager2) up;
        // This is the adapter's live list, so its size is read again in the waits below as pages
        // are added.
        List<vn.go.fenvibex.model.ItemDate> pages = ((app.forecast.adapter.CalendarAdapter) months.getAdapter()).getItemList();
        // Jumping to the second-to-last page must grow the list to 14 pages.
        months.setCurrentItem(pages.size() - 2, false);
        AppHost.idleUntil(() -> pages.size() == 14, 5000);
        // Jumping near the start must then grow the list to 19, adding pages at the front.
        months.setCurrentItem(2, false);
        AppHost.idleUntil(() -> pages.size() == 19, 5000);
        int holidays = 0;
        for (vn.go.fenvibex.model.ItemDate page : pages) {
            // A negative image means the month has no holiday picture, so only months that have
            // one are compared and counted.
            int image = vn.go.fenvibex.fragment.calendar.CanChiCalendar.Companion.getImageHolidayOfMonth(page.getMonth(), page.getYear());
            if (image < 0) continue;
            holidays++;
            assertEquals(page.getMonth() + "/" + page.getYear(), image, (int) page.getImage());
        }
        // At least three of the pages, from either end, must carry a holiday image.
        assertTrue(holidays >= 3);
    }

    /**
     * Depth-first search returning the first RecyclerView backed by CalendarDateAdapter that
     * isShown, or null when none is under the view; isShown skips grids that are hidden themselves
     * or under a hidden parent.
     */
    private static RecyclerView monthGrid(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof app.forecast.adapter.CalendarDateAdapter
                && view.isShown()) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = monthGrid(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * The converted field is read right after each edit with no wait, and the field that has focus
     * is the one converted from, using comma decimals and point thousands.
     */
    @Test
    public void theConverterMultipliesByTheRatesAndReadsBackWhatItWrites() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        CurrencyConverterDialog currency = UtilHost.open(menu, "exchangerate", CurrencyConverterDialog.class);
        UtilHost.waitForTexts(currency, "VND", "USD", "Vietcombank", "Đô la Mỹ");
        View v = currency.requireView();
        EditText from = v.findViewById(ViewIds.editNumberFrom);
        EditText to = v.findViewById(ViewIds.editNumberTo);

        // With the lower field focused, the upper follows at 25.180 per unit: 1,5 × 25.180 =
        // 37.770, and 1234,56 × 25.180 = 31.086.220,8.
        to.requestFocus();
        to.setText("1,5");
        assertEquals("37.770", from.getText().toString());
        to.setText("1");
        assertEquals("25.180", from.getText().toString());
        to.setText("1234,56");
        assertEquals("31.086.220,8", from.getText().toString());
        // Focusing the upper field flips the direction: 50.360.000 / 25.180 = 2.000, and 100 /
        // 25.180 = 0,0039714 after rounding.
        from.requestFocus();
        from.setText("50.360.000");
        assertEquals("2.000", to.getText().toString());
        from.setText("100");
        assertEquals("0,0039714", to.getText().toString());

        // the picker for the second currency lists all but the first, finds by code or name, and converts with the one picked
        v.findViewById(ViewIds.layoutTo).performClick();
        CurrencySelectSheet picker = UtilHost.shown(currency, CurrencySelectSheet.class);
        RecyclerView rows = picker.requireView().findViewById(ViewIds.recyclerView);
        // Waits until the list is attached and holds three rows before filtering.
        AppHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3, 5000);
        ((EditText) picker.requireView().findViewById(ViewIds.editSearch)).setText("euro");
        // Typing "euro" narrows the list to one row at once, with no wait.
        assertEquals(1, rows.getAdapter().getItemCount());
        AppHost.idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("EUR", ((TextView) v.findViewById(ViewIds.textCodeTo)).getText().toString());
        // After EUR is picked the same 100 in the upper field converts again, to 0,0037879, which
        // matches a rate of 26.400.
        assertEquals("0,0037879", to.getText().toString());
    }

    /**
     * Expects one tab per gold source, two here, with the row names and buy and sell prices shown.
     */
    @Test
    public void goldShowsATabPerSourceWithBuyAndSellRows() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        GoldFragment gold = UtilHost.open(menu, "gold_price", GoldFragment.class);
        UtilHost.waitForTexts(gold, "Vàng SJC", "Vàng PNJ", "SJC 1L", "84.500", "86.500", "Nhẫn 9999");
        assertEquals(2, ((TabLayout) gold.requireView().findViewById(ViewIds.tabLayout)).getTabCount());
    }

    /**
     * Checks the four total boxes, the province list that the more link extends by two rows before
     * hiding itself, and a three-line chart of ten days starting at 01/12.
     */
    @Test
    public void covidShowsTheBoxesTheProvincesAndTheChartOfTheDays() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        CovidVnFragment covid = UtilHost.open(menu, "covid", CovidVnFragment.class);
        UtilHost.waitForTexts(covid, "Tổng: 1.600.000", "Tổng: 1.300.000", "Tổng: 250.000", "Tổng: 29.000", "Hà Nội", "100000");
        RecyclerView provinces = covid.requireView().findViewById(ViewIds.recyclerViewProvince);
        View more = covid.requireView().findViewById(ViewIds.textViewMoreProvince);
        assertEquals(View.VISIBLE, more.getVisibility());
        int shown = provinces.getAdapter().getItemCount();
        more.performClick();
        assertEquals(shown + 2, provinces.getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());
        AnyChartView chartView = covid.requireView().findViewById(ViewIds.chartView);
        // The chart is a private field of AnyChartView, read reflectively; the wait lasts until
        // the screen has set it.
        AppHost.idleUntil(() -> ReflectionHelpers.getField(chartView, "chart") != null, 5000);
        Cartesian chart = ReflectionHelpers.getField(chartView, "chart");
        assertEquals(3, chart.getLines().size());
        List<com.anychart.chart.common.dataentry.DataEntry> days = chart.getLines().get(0).getMapping().getSet().getEntries();
        assertEquals(10, days.size());
        assertEquals("01/12", days.get(0).getValue("x"));
    }

    /**
     * Clicking the second car in the strip opens the brand dialog listing that brand's models and
     * a spec dialog for the car.
     */
    @Test
    public void aCarInTheMenuStripOpensItsBrandAndItsSpecSheet() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        RecyclerView strip = UtilHost.card(menu, "car_price").findViewById(ViewIds.recyclerView);
        AppHost.idleUntil(() -> strip.findViewHolderForAdapterPosition(1) != null, 5000);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        CarBrandDialogFragment cars = UtilHost.shown(menu, CarBrandDialogFragment.class);
        UtilHost.waitForTexts(cars, "Toyota", "Vios 1.5G", "Camry 2.5Q");

        // The spec sheet is a plain Dialog, so it is reached through Robolectric's latest-dialog
        // record and awaited until it is showing and holds the power field.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.textPower) != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog spec = ShadowDialog.getLatestDialog();
        assertEquals("Camry 2.5Q", ((TextView) spec.findViewById(ViewIds.textName)).getText().toString());
        // The price text uses the billions format checked in the last test.
        assertEquals("1.495 tỷ", ((TextView) spec.findViewById(ViewIds.textPrice)).getText().toString());
        assertEquals("207 Hp", ((TextView) spec.findViewById(ViewIds.textPower)).getText().toString());
    }

    /**
     * The clicked bike reaches the screen as its data_child argument, and the pager holds one page
     * per brand, two here.
     */
    @Test
    public void aBikeInTheMenuStripOpensThePagesPerBrandWithThatBike() throws Exception {
        MenuFragment menu = UtilHost.startMenu();
        RecyclerView strip = UtilHost.card(menu, "bike_price").findViewById(ViewIds.recyclerView);
        AppHost.idleUntil(() -> strip.findViewHolderForAdapterPosition(1) != null, 5000);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        BikeFragment bikes = UtilHost.shown(menu, BikeFragment.class);
        UtilHost.waitForTexts(bikes, "Honda", "Vision", "SH 150i");
        assertEquals("SH 150i", ((vn.go.fenvibex.model.ItemBikeDetail) bikes.requireArguments().getParcelable("data_child")).getName());
        ViewPager2 pages = bikes.requireView().findViewById(ViewIds.viewPager);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /**
     * Calls the formatter directly: "1.495" gets tỷ, "599" gets triệu, and null yields an empty
     * string.
     */
    @Test
    public void pricesReadInBillionsWithAPointAndInMillionsWithout() {
        assertEquals("1.495 tỷ", CarItemFragment.Companion.formatPrice("1.495"));
        assertEquals("599 triệu", CarItemFragment.Companion.formatPrice("599"));
        assertEquals("", CarItemFragment.Companion.formatPrice(null));
    }
}
