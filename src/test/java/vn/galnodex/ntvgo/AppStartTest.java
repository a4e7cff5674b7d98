/*
 * Starts the app through the shared AppHost against a local test server and checks what launch
 * leaves in place. That covers the drawer menu and tabs built from the server's menu, the selected
 * tab, the weather text, the config values the application exposes, request signing, and the
 * dark-mode switch. The server starts once per class in a @BeforeClass method and is kept in a
 * static field, so tests can compare against its base URL. Each test starts the main activity
 * again, so none relies on another test's screen.
 */
package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import app.theme.ThemePalette;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Set once before any test; the config test compares the app's API base with this server's
     * address.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    @Test
    public void startsFromTheLauncherToTheMainScreenWithTheServersMenuAndTabs() {
        MainActivity main = AppHost.start();
        // The drawer fills in only after the menu reply arrives, so the test idles until it is
        // non-empty before reading anything that reply drives.
        AppHost.idleUntil(() -> !AppHost.drawerMenu(main).isEmpty(), 15000);

        assertEquals(Arrays.asList("Thời sự", "Thế giới", "Thể thao", "Giải trí", "Video tin tức", "Âm nhạc", "Truyền hình"),
                AppHost.drawerMenu(main));
        TabLayout tabs = main.findViewById(R.id.tabMain);
        assertEquals(5, tabs.getTabCount());
        // Index 2 of the five tabs is the one launch selects; the drawer test below relies on the
        // same index for the TV tab.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((TextView) main.findViewById(R.id.textWeather)).getText().toString().contains("Hà Nội"));
    }

    @Test
    public void theDrawersTvEntryOpensTheTvTab() {
        MainActivity main = AppHost.start();
        AppHost.idleUntil(() -> !AppHost.drawerMenu(main).isEmpty(), 15000);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Moves the pager off tab 2 first, so the later assertion proves the drawer click moved it
        // there rather than that it never left; the click index is the position of "Truyền hình"
        // in the drawer's list.
        pager.setCurrentItem(0, false);
        ((android.widget.ExpandableListView) main.findViewById(R.id.expandableListView))
                .performItemClick(null, AppHost.drawerMenu(main).indexOf("Truyền hình"), 0);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void theConfigSetsTheApiBaseTheAppIdAndTheSigningKeyUnderTheNamesTheAppReads() {
        AppHost.start();
        MyApplication app = MyApplication.getInstance();
        assertEquals(server.baseUrl(), app.getApiBaseUrl());
        // As asserted, getSecretKey returns the app id the config sets and getLanguage returns the
        // signing key, so the test pins each value to the accessor the app reads it through.
        assertEquals("1001", app.getSecretKey());
        assertEquals("stand-in-secret", app.getLanguage());
        assertEquals("Tin tức", app.getConfigManager().getAppConfig().getAppName());
    }

    @Test
    public void requestsAreSignedWithTheConfigsKeyAndAWrongKeyIsRefused() {
        AppHost.start();
        MyApplication app = MyApplication.getInstance();
        // The first call is signed with the config's key and gets 200; changing the value
        // getLanguage returns makes the next built URL carry a wrong key, which the server answers
        // with 401.
        assertEquals(200, statusOf(ApiHelper.buildUrl("home/menu")));
        app.setLanguage("not-the-secret-key");
        assertEquals(401, statusOf(ApiHelper.buildUrl("home/menu")));
    }

    /**
     * Sends one request and returns the "status" field of its JSON body; on failure the callback
     * builds a body of its own, so both paths yield a number the same way, e.g. a 401 failure
     * becomes {"status":401} and returns 401.
     */
    private static int statusOf(String url) {
        // One-element array so the callback can hand its result out of the anonymous class to the
        // condition polled below.
        String[] body = new String[1];
        new ApiClient(MyApplication.getInstance()).requestAsync(false, url, null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                body[0] = "{\"status\":" + statusCode + "}";
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                body[0] = data;
            }
        });
        // body[0] stays null until a callback writes it, so idling until then keeps parseObject
        // from ever being given null.
        AppHost.idleUntil(() -> body[0] != null, 10000);
        return ApiJsonParser.readInt(ApiJsonParser.parseObject(body[0]), "status");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDarkModeSwitchAppliesTheDarkPaletteAndPageBackgroundAndIsRemembered() {
        MainActivity main = AppHost.start();
        SwitchCompat dark = main.findViewById(R.id.switchDarkMode);
        dark.setChecked(true);
        View page = main.findViewById(R.id.imageBgMain);
        // The bitmap takes the page view's current size; the page is redrawn into it on each poll
        // because the dark background may be applied after the switch event.
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // Reads the solid color of the dark background drawable, so the pixel check compares
        // against the resource itself and not a fixed number.
        int darkColor = ((GradientDrawable) main.getDrawable(R.drawable.bg_main_dark)).getColor().getDefaultColor();
        AppHost.idleUntil(() -> {
            page.draw(new Canvas(shown));
            return shown.getPixel(0, 0) == darkColor;
        }, 10000);
        // The text color is read through getThemeManager here and through getLocalStorage after
        // switching back; both must follow the switch.
        assertEquals(ThemePalette.textColorValues[ThemePalette.DARK_THEME],
                MyApplication.getInstance().getThemeManager().getSettings().getTextColor());
        // isDarkModeEnabled reads the stored choice, showing the switch is remembered and not only
        // drawn.
        assertTrue(vn.galnodex.ntvgo.util.AppSettings.isDarkModeEnabled(main));
        dark.setChecked(false);
        assertEquals(ThemePalette.textColorValues[ThemePalette.LIGHT_THEME],
                MyApplication.getInstance().getLocalStorage().getSettings().getTextColor());
    }
}
