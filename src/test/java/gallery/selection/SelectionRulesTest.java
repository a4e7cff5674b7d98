/*
 * Checks the picker's selection rules from a MediaValidation in two ways. SelectionSizeChecker is
 * handed the rules directly and weighs photo and video counts against them. PhotoValidator is
 * built with no arguments, so its tests first configure the shared Gallery.INSTANCE with the rules
 * they expect it to apply, and each configure call replaces the previous one. The file test writes
 * real PNG files of chosen sizes and reads back the message shown.
 */
package gallery.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.photo.validation.PhotoValidator;
import app.photo.validation.ValidationResult;
import app.picker.model.MediaValidation;
import app.picker.model.Photo;
import app.picker.model.SelectionError;
import gallery.Gallery;
import gallery.GalleryConfig;
import gallery.callback.GalleryCallback;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.robolectric.annotation.GraphicsMode;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {
    /**
     * Photos must number from 1 to 2 and videos at most 3. A second maxSelection call adds a bound
     * instead of replacing the first, since both the photo maximum's and the video maximum's
     * messages are asserted below.
     */
    private static final MediaValidation RULES = new MediaValidation.Builder()
            .minSelection(new SelectionError.MinPhotoSelection(1, "At least one photo"))
            .maxSelection(new SelectionError.MaxPhotoSelection(2, "At most two photos"))
            .maxSelection(new SelectionError.MaxVideoSelection(3, "At most three videos"))
            .build();

    @Test
    public void aMixedSelectionReportsThePhotoBoundsMessageFirstThenTheVideoBound() {
        SelectionSizeChecker checker = new SelectionSizeChecker(RULES);
        // The Pair holds (photos, videos). With 0 photos and 4 videos both bounds are broken, yet
        // the photo minimum's message is returned, so photo bounds are checked before the video
        // bound.
        assertEquals("At least one photo", checker.getSizeError(new Pair<>(0, 4), false, false));
        assertEquals("At most three videos", checker.getSizeError(new Pair<>(1, 4), false, false));
        // 2 photos and 3 videos sit exactly on the maxima and give "", so the bounds are inclusive
        // and the empty string means no error.
        assertEquals("", checker.getSizeError(new Pair<>(2, 3), false, false));
        // 3 photos exceed the photo maximum of 2, even with no videos.
        assertFalse(checker.areSizesValid(new Pair<>(3, 0)));
    }

    @Test
    public void aPhotoIsAcceptedUntilTheMaximumIsSelectedThenRefusedWithTheLimitsMessage() {
        // The proxy answers every call with null, which is enough to build the configuration
        // without a real callback.
        GalleryCallback callback = (GalleryCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GalleryCallback.class}, (proxy, method, args) -> null);
        // Must run before PhotoValidator is used, because the validator takes its rules from this
        // shared configuration.
        Gallery.INSTANCE.configure(new GalleryConfig.Builder(RuntimeEnvironment.getApplication(), "provider", callback)
                .validation(RULES).build());
        Photo photo = new Photo.Builder().id(1).path("/sdcard/a.jpg").build();

        // validate(1, …) passes and validate(2, …) fails against a maximum of 2, so the first
        // argument is the count already selected, not counting the photo being checked.
        assertSame(ValidationResult.Valid.INSTANCE, new PhotoValidator().validate(1, photo));
        ValidationResult refused = new PhotoValidator().validate(2, photo);
        assertEquals("At most two photos", ((ValidationResult.Invalid) refused).getMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoFileIsCheckedAgainstTheSizeRulesItsPickerWasGivenAndTheFirstBrokenOnesMessageShown() throws Exception {
        GalleryCallback callback = (GalleryCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GalleryCallback.class}, (proxy, method, args) -> null);
        // Replaces RULES with size rules given as strings: width at least 800, height at least
        // 400, and width over height at most 2.
        Gallery.INSTANCE.configure(new GalleryConfig.Builder(RuntimeEnvironment.getApplication(), "provider", callback)
                .validation(new MediaValidation.Builder()
                        .minSelection(new SelectionError.MinWidth("At least 800 wide", "800"))
                        .minSelection(new SelectionError.MinHeight("At least 400 high", "400"))
                        .maxSelection(new SelectionError.MaxRatio("At most twice as wide as high", "2"))
                        .build()).build());

        // Traced: 1000x600 passes (ratio 1.67). 799x600 fails on width. 1000x399 breaks both the
        // height minimum and the ratio (2.51), and only the height message is shown. 1700x800
        // fails on ratio (2.125 > 2).
        assertEquals(Arrays.asList("", "At least 800 wide", "At least 400 high", "At most twice as wide as high"),
                Arrays.asList(check(1000, 600), check(799, 600), check(1000, 399), check(1700, 800)));
        // A photo with only a remote URL is accepted under the same size rules, so the file checks
        // are not applied to it here.
        assertSame(ValidationResult.Valid.INSTANCE, new PhotoValidator().validate(0, new Photo.Builder().id(9).fullPhotoUrl("http://x/y.jpg").build()));
    }

    /** Validates a photo file of that size: "" when accepted, else the message shown. */
    private static String check(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written under the calling test's NATIVE graphics mode, so the file holds an image of
            // exactly width by height pixels.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Count 0 keeps a count bound from deciding the result.
        ValidationResult result = new PhotoValidator().validate(0, new Photo.Builder().id(1).path(file.getPath()).build());
        return result instanceof ValidationResult.Invalid ? ((ValidationResult.Invalid) result).getMessage() : "";
    }
}
