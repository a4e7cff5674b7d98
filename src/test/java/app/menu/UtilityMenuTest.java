/*
 * Robolectric tests for the utilities menu and the weather screens it opens. They cover opening
 * the menu from the news app and closing it with back, the network error state and its retry, and
 * one weather page per followed location with the follow and add sheets. They also check the
 * WeatherLocationStore rules for order, duplicates and removal. UtilHost starts the menu and finds
 * fragments at any depth. After each UI action the store is read back to check what was saved.
 * Some tests run in the news app's MainActivity, others in the utilities' own MainActivity.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.resource.ViewIds;
import app.weather.sheet.LocationAddSheet;
import app.weather.sheet.LocationFollowSheet;
import app.weather.sheet.WeatherFragment;
import vn.galnodex.ntvgo.AppHost;
import vn.go.fenvibex.model.ItemWeatherLocation;
import vn.go.fenvibex.util.WeatherLocationStore;

@RunWith(RobolectricTestRunner.class)
public class UtilityMenuTest {
    /**
     * Gets the local server once, before any test starts an activity that loads from it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Test
    public void theNewsAppsUtilityButtonOpensTheMenuWithTheServersCardsAndBackClosesIt() {
        vn.galnodex.ntvgo.activity.MainActivity main = AppHost.start();
        main.findViewById(vn.galnodex.ntvgo.R.id.buttonUtility).performClick();
        MenuFragment[] shown = new MenuFragment[1];
        // Waits until a MenuFragment exists anywhere in the hierarchy and shows all eight server
        // cards.
        AppHost.idleUntil(() -> (shown[0] = UtilHost.find(main.getSupportFragmentManager(), MenuFragment.class)) != null
                && UtilHost.cards(shown[0]).size() == 8, 15000);
        MenuFragment menu = shown[0];

        // The menu's parent has the frameLayoutDialog id, which shows the menu was placed in the
        // news app's dialog container.
        assertEquals(vn.galnodex.ntvgo.R.id.frameLayoutDialog, ((View) menu.requireView().getParent()).getId());
        assertEquals(Arrays.asList("weather", "calendar", "exchangerate", "gold_price", "covid", "car_price", "bike_price", "qrcode"),
                UtilHost.cards(menu));
        assertTrue(UtilHost.texts(menu).contains("TIỆN ÍCH"));

        // Sends the back key-up straight to the activity. The wait then checks that no
        // MenuFragment is left at any depth.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idleUntil(() -> UtilHost.find(main.getSupportFragmentManager(), MenuFragment.class) == null, 5000);
    }

    @Test
    public void withoutNetworkTheMenuShowsTheErrorAndATapOnItRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A NetworkCapabilities with no transport makes the active network unusable, so the menu
        // shows its error instead of loading.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        FragmentActivity activity = Robolectric.buildActivity(vn.go.fenvibex.activity.MainActivity.class).setup().get();
        MenuFragment menu = UtilHost.find(activity.getSupportFragmentManager(), MenuFragment.class);
        TextView error = menu.requireView().findViewById(ViewIds.textNotify);
        AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000);
        assertEquals(activity.getString(app.R.string.msg_network_error), error.getText().toString());

        // Adding a Wi-Fi transport makes the network usable again before the tap on the error
        // retries.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        error.performClick();
        AppHost.idleUntil(() -> UtilHost.cards(menu).size() == 8, 15000);
        // After the eight cards load, the error view is hidden.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void weatherShowsAPagePerFollowedLocationAndTheFollowSheetAddsAndRemovesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MenuFragment menu = UtilHost.startMenu();
        WeatherFragment weather = UtilHost.open(menu, "weather", WeatherFragment.class);
        ViewPager2 pager = weather.requireView().findViewById(ViewIds.viewPager);
        // Waits for the first page's place name, condition, humidity and hourly labels before
        // checking the pager.
        UtilHost.waitForTexts(weather, "Hà Nội", "Nhiều mây", "Độ ẩm", "78%", "THEO GIỜ", "08:00");
        assertEquals(1, pager.getAdapter().getItemCount());
        // By the time the screen shows, the store holds Hà Nội as its first location.
        assertEquals("Hà Nội", WeatherLocationStore.Companion.getLocations(context).get(0).getName());

        weather.requireView().findViewById(ViewIds.buttonSetting).performClick();
        LocationFollowSheet follow = UtilHost.shown(weather, LocationFollowSheet.class);
        follow.requireView().findViewById(ViewIds.buttonAdd).performClick();
        LocationAddSheet add = UtilHost.shown(follow, LocationAddSheet.class);
        RecyclerView rows = add.requireView().findViewById(ViewIds.recyclerView);
        // The add sheet's list must reach three rows before the search filters it.
        AppHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3, 15000);
        ((EditText) add.requireView().findViewById(ViewIds.editSearch)).setText("Nghệ");
        // The count is checked right after setText, with no wait, so the filter runs as the text
        // changes.
        assertEquals(1, rows.getAdapter().getItemCount());
        rowView(rows, 0).performClick();

        AppHost.idleUntil(() -> pager.getAdapter().getItemCount() == 2, 5000);
        // The chosen location is appended after the one already followed.
        assertEquals(Arrays.asList("hanoi", "nghean"), keys(context));
        // false jumps to the page without a smooth scroll.
        pager.setCurrentItem(1, false);
        UtilHost.waitForTexts(weather, "Nghệ An");

        // buttonChange puts the followed list into the mode whose rows show a delete button.
        follow.requireView().findViewById(ViewIds.buttonChange).performClick();
        RecyclerView followed = follow.requireView().findViewById(ViewIds.recyclerView);
        rowView(followed, 0).findViewById(ViewIds.buttonDelete).performClick();
        AppHost.idleUntil(() -> pager.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Arrays.asList("nghean"), keys(context));
        UtilHost.waitForTexts(weather, "Nghệ An");
        // With one page left, the page indicator is hidden.
        assertEquals(View.GONE, weather.requireView().findViewById(ViewIds.indicator).getVisibility());
    }

    @Test
    public void aFollowedLocationReopenedInTheFollowSheetShowsItsNameAndCanBeDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The store is filled before the menu starts, so the follow sheet reads these two
        // locations.
        WeatherLocationStore.Companion.saveLocations(context, new ArrayList<>(Arrays.asList(location("hanoi", "Hà Nội"), location("nghean", "Nghệ An"))));
        WeatherFragment weather = UtilHost.open(UtilHost.startMenu(), "weather", WeatherFragment.class);
        weather.requireView().findViewById(ViewIds.buttonSetting).performClick();
        LocationFollowSheet follow = UtilHost.shown(weather, LocationFollowSheet.class);
        follow.requireView().findViewById(ViewIds.buttonChange).performClick();
        View row = rowView(follow.requireView().findViewById(ViewIds.recyclerView), 1);
        TextView name = row.findViewById(ViewIds.textName);
        assertTrue(name.isShown() && name.getText().toString().equals("Nghệ An"));
        assertTrue(row.findViewById(ViewIds.buttonDelete).isShown());
        row.findViewById(ViewIds.buttonDelete).performClick();
        // The store changes at once on delete, so no wait is needed.
        assertEquals(Arrays.asList("hanoi"), keys(context));
    }

    @Test
    public void theLocationStoreKeepsKeysAndNamesInOrderAndRefusesDuplicates() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ItemWeatherLocation> items = new ArrayList<>();
        items.add(location("hanoi", "Hà Nội"));
        items.add(location("hcm", "TP_HCM"));
        WeatherLocationStore.Companion.saveLocations(context, items);
        assertEquals("TP_HCM", WeatherLocationStore.Companion.getLocations(context).get(1).getName());

        // With true the new location goes first, as the key order asserted two lines below shows.
        assertTrue(WeatherLocationStore.Companion.addLocationWithPosition(context, location("nghean", "Nghệ An"), true));
        // A key that is already saved is refused with false, and the list stays as it was.
        assertEquals(false, WeatherLocationStore.Companion.addLocation(context, location("hanoi", "Hà Nội")));
        assertEquals(Arrays.asList("nghean", "hanoi", "hcm"), keys(context));

        // Removal goes by key alone: the name passed here does not match the stored one.
        WeatherLocationStore.Companion.removeLocation(context, location("hanoi", ""));
        assertEquals(Arrays.asList("nghean", "hcm"), keys(context));
        WeatherLocationStore.Companion.saveLocations(context, new ArrayList<>());
        // Saving an empty list makes getLocations return null, not an empty list.
        assertNull(WeatherLocationStore.Companion.getLocations(context));
    }

    /**
     * Only the key and name are set; the other five constructor arguments are null.
     */
    private static ItemWeatherLocation location(String key, String name) {
        return new ItemWeatherLocation(key, name, null, null, null, null, null);
    }

    /**
     * Iterates getLocations directly, so an empty store (null) gives a NullPointerException here.
     */
    private static ArrayList<String> keys(Context context) {
        ArrayList<String> out = new ArrayList<>();
        for (ItemWeatherLocation l : WeatherLocationStore.Companion.getLocations(context)) out.add(l.getKey());
        return out;
    }

    /**
     * Waits up to 5000 ms for the list to lay out the row at that position and returns its view,
     * so the row has real bound content.
     */
    private static View rowView(RecyclerView rows, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        AppHost.idleUntil(() -> (holder[0] = rows.findViewHolderForAdapterPosition(position)) != null, 5000);
        return holder[0].itemView;
    }
}
