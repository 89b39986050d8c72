package ru.obmedex.wifinet.start.mvp;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void showsStoredRoomName() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("ROOM_NAME", "Кухня").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Кухня", activity.roomNameEdit.getText().toString());
    }
}
