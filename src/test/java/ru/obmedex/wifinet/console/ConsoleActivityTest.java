package ru.obmedex.wifinet.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.share.AppSettings;
import ru.obmedex.wifinet.R;

@RunWith(RobolectricTestRunner.class)
public class ConsoleActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
    EditText input = console.findViewById(R.id.console_input);

    void enter(String command) {
        input.setText(command);
        console.findViewById(R.id.console_enter).performClick();
    }

    @Test
    public void setStoresStringPreference() {
        enter("set(USERNAME, Ваня)");
        assertEquals("Ваня", new AppSettings(console).getUsername());
        // A command that runs clears the input; an unknown one keeps it, as the next lines check.
        assertEquals("", input.getText().toString());
        enter("get(USERNAME)");
        assertEquals("Unknown command", ShadowToast.getTextOfLatestToast());
        assertEquals("get(USERNAME)", input.getText().toString());
    }

    @Test
    public void setWithoutKeyOrValueIsUnknown() {
        for (String command : new String[]{"set()", "set(USERNAME)", "set(, Ваня)"}) {
            // Reset so each round checks its own toast, not one left from the round before.
            ShadowToast.reset();
            enter(command);
            assertEquals(command, "Unknown command", ShadowToast.getTextOfLatestToast());
            assertEquals(command, input.getText().toString());
        }
        // None of the malformed commands may store anything.
        assertFalse(new AppSettings(console).prefs.contains("USERNAME"));
    }
}
