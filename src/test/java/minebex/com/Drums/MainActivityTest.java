package minebex.com.Drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheDrumScreenWithTheLightBackground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[] {R.id.btn_crash, R.id.btn_ride, R.id.btn_hhopen, R.id.btn_hhclose,
                R.id.btn_snare, R.id.btn_htom, R.id.btn_mtom, R.id.btn_ftom, R.id.btn_bass}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(R.drawable.fondocoloreslow,
                shadowOf(activity.layoutbg.getBackground()).getCreatedFromResId());
    }
}
