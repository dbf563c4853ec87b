/*
 * Two Robolectric tests of the ColorSelection theme color editor. Each feeds a color to
 * onColorSelected as the color picker would, then clicks the confirm view by its numeric id. One
 * test checks the stored preference string; the other checks the toolbar color of an
 * AdblockWhitelistActivity opened afterwards. freshSettings clears the AppSettings singleton
 * before each test.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.reflect.Field;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppSettings;

/** The theme color editor: a picked color is saved for the theme when the edit is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ColorSelectionTest {

    @Before
    public void freshSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void pickedColorIsSavedForTheDarkTheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSelection.class).putExtra("dark", true);
        ColorSelection activity = Robolectric.buildActivity(ColorSelection.class, intent).setup().get();
        // A non-empty adapter shows that the roles are listed before one of them is changed.
        assertTrue(activity.adapter.getItemCount() > 0);

        // the color picker reports role 37 (failed downloads) as black
        activity.onColorSelected(37, Color.BLACK);
        // The view is found by the numeric resource id as given; the click confirms the edit and
        // ends the screen.
        activity.findViewById(2131362678).performClick();

        // The dark colors are stored as "color_<role>:<int>". Color.BLACK is 0xFF000000, that is
        // -16777216, so the expected string is "color_37:-16777216".
        assertEquals("color_37:" + Color.BLACK,
                AppSettings.get(RuntimeEnvironment.getApplication()).getString("theme_custom_dark_colors", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theToolbarColorOfTheCustomThemeColorsAnOpenedScreensToolbar() {
        // The theme preference is set to 2 before the editor opens with the dark extra false.
        AppSettings.get(RuntimeEnvironment.getApplication()).putInt("idm_pref_theme", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSelection.class).putExtra("dark", false);
        ColorSelection activity = Robolectric.buildActivity(ColorSelection.class, intent).setup().get();
        // role 1 is the toolbar's color
        activity.onColorSelected(1, Color.RED);
        activity.findViewById(2131362678).performClick();

        // The color must reach a screen opened after the edit; this screen's toolbar background is
        // expected to be a ColorDrawable.
        AdblockWhitelistActivity screen = Robolectric.buildActivity(AdblockWhitelistActivity.class).setup().get();
        assertEquals(Color.RED, ((ColorDrawable) screen.toolbar.getBackground()).getColor());
    }
}
