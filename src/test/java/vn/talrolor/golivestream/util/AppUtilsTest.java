/*
 * Tests AppUtils' quality presets and quality options, and its size and duration formatting,
 * through its Kotlin companion. The options test changes shared state, the cached quality list and
 * the saved video quality, and resets both in finally so later tests start with no cached list and
 * the quality at 720P.
 */
package vn.talrolor.golivestream.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.skydoves.powermenu.PowerMenuItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vn.talrolor.golivestream.config.AppSettings;
import vn.talrolor.golivestream.model.ItemLivestreamConfig;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void qualityPresetSetsTheEncoderValuesAndAnUnknownNameKeepsThem() {
        ItemLivestreamConfig config = AppUtils.Companion.applyQualityPreset("1080P", null);
        assertEquals(Arrays.asList(1920, 1080, 1500, 50, 192, 48000), Arrays.asList(config.getVideoWidth(), config.getVideoHeight(),
                config.getVideoBitrate(), config.getFps(), config.getAudioBitrate(), config.getSampleRate()));
        // An unknown name returns the same config object unchanged, so the width set by the 1080P
        // preset stays at 1920.
        assertSame(config, AppUtils.Companion.applyQualityPreset("8K", config));
        assertEquals(1920, config.getVideoWidth());
    }

    @Test
    public void qualityOptionsStopAtTheUsersMaximum() {
        // The cached list is cleared first so that getQualityOptions has to rebuild it under the
        // 480P setting.
        AppUtils.Companion.setQualityList(null);
        AppSettings.AppConfig.setVideoQuality("480P");
        List<String> titles = new ArrayList<>();
        try {
            for (PowerMenuItem item : AppUtils.Companion.getQualityOptions()) titles.add(item.getTitle().toString());
        } finally {
            AppUtils.Companion.setQualityList(null);
            AppSettings.AppConfig.setVideoQuality("720P");
        }
        assertEquals(Arrays.asList("480P", "360P", "240P"), titles);
    }

    @Test
    public void sizeIsInBytesThenTwoDecimalsOfTheLargestUnitUnder1024() {
        // Worked values: 1023 stays in bytes, 1536/1024 = 1.50 KB, 2<<20 is exactly 2 MB, and
        // 5<<28 is 1.25 × 2^30, so 1.25 GB.
        assertEquals(Arrays.asList("1023 B", "1.50 KB", "2.00 MB", "1.25 GB"), Arrays.asList(AppUtils.Companion.formatFileSize(1023),
                AppUtils.Companion.formatFileSize(1536), AppUtils.Companion.formatFileSize(2L << 20), AppUtils.Companion.formatFileSize(5L << 28)));
    }

    @Test
    public void durationIsMinutesAndSecondsThenHoursCappedAt99() {
        assertEquals("00:00", AppUtils.Companion.formatDuration(0));
        assertEquals("02:05", AppUtils.Companion.formatDuration(125));
        assertEquals("01:02:05", AppUtils.Companion.formatDuration(3725));
        // 100 hours, which is 360000 s, would need three hour digits, so the output is capped at
        // 99:59:59.
        assertEquals("99:59:59", AppUtils.Companion.formatDuration(100 * 3600));
    }
}
