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
import java.lang.reflect.Proxy;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {
    private static final MediaValidation RULES = new MediaValidation.Builder()
            .minSelection(new SelectionError.MinPhotoSelection(1, "At least one photo"))
            .maxSelection(new SelectionError.MaxPhotoSelection(2, "At most two photos"))
            .maxSelection(new SelectionError.MaxVideoSelection(3, "At most three videos"))
            .build();

    @Test
    public void aMixedSelectionReportsThePhotoBoundsMessageFirstThenTheVideoBound() {
        SelectionSizeChecker checker = new SelectionSizeChecker(RULES);
        assertEquals("At least one photo", checker.getSizeError(new Pair<>(0, 4), false, false));
        assertEquals("At most three videos", checker.getSizeError(new Pair<>(1, 4), false, false));
        assertEquals("", checker.getSizeError(new Pair<>(2, 3), false, false));
        assertFalse(checker.areSizesValid(new Pair<>(3, 0)));
    }

    @Test
    public void aPhotoIsAcceptedUntilTheMaximumIsSelectedThenRefusedWithTheLimitsMessage() {
        GalleryCallback callback = (GalleryCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GalleryCallback.class}, (proxy, method, args) -> null);
        Gallery.INSTANCE.configure(new GalleryConfig.Builder(RuntimeEnvironment.getApplication(), "provider", callback)
                .validation(RULES).build());
        Photo photo = new Photo.Builder().id(1).path("/sdcard/a.jpg").build();

        assertSame(ValidationResult.Valid.INSTANCE, new PhotoValidator().validate(1, photo));
        ValidationResult refused = new PhotoValidator().validate(2, photo);
        assertEquals("At most two photos", ((ValidationResult.Invalid) refused).getMessage());
    }
}
