package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppSettings;

/** The theme color editor: a picked color is saved for the theme when the edit is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ColorSelectionTest {

    @Test
    public void pickedColorIsSavedForTheDarkTheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSelection.class).putExtra("dark", true);
        ColorSelection activity = Robolectric.buildActivity(ColorSelection.class, intent).setup().get();
        assertTrue(activity.adapter.getItemCount() > 0);

        // the color picker reports role 37 (failed downloads) as black
        activity.onColorSelected(37, Color.BLACK);
        activity.findViewById(2131362678).performClick();

        assertEquals("color_37:" + Color.BLACK,
                AppSettings.get(RuntimeEnvironment.getApplication()).getString("theme_custom_dark_colors", null));
        assertTrue(activity.isFinishing());
    }
}
