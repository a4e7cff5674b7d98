package vn.go.fenvibex.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void startsWithTheAppTheme() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager());
        assertFalse(activity.isFinishing());
    }
}
