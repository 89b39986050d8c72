package ru.obmedex.wifinet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.wifi.HotspotStateReader;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/**
 * The start command (see README): launches StartActivity as the launcher does, lets its first two
 * seconds run, writes the screen to target/start-screen.png and prints the visible texts.
 * Its name keeps it out of the test suite; run it with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // The phone keeps its Wi-Fi and hotspot states as sticky broadcasts and hands them to the
        // screen when it registers for them.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        // Uses the same 13 on and 11 off values as Device.Hotspot.
        app.sendStickyBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra("wifi_state", new HotspotStateReader(wifi).isHotspotActive() ? 13 : 11));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() creates, starts, resumes and shows the activity, so the window has a size to
        // draw.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Real sleep and looper idle in 20 ms steps, as in Device.pass, so timers and animations
        // run for about two seconds.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this fails if the decor view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream does not create a
        // missing target directory.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree, including children marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
