/*
 * Builds the same bar as AlwaysOnTopMenuWindowTest and shows it through the posted show call. It
 * then saves the toolbar as target/aotbar.png with Start.writePng and taps the music button. It
 * prints what was started instead of asserting.
 */
package com.almero.server.aot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.widget.LinearLayout;

import com.almero.app.aotcalendar.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example of the always-on-top bar: the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarExample {
    @Test
    public void showBarAndTap() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AlwaysOnTopManagerService service = new AlwaysOnTopManagerService(context);
        List<AlwaysOnTopInfo> apps = new ArrayList<AlwaysOnTopInfo>();
        String[] ids = AlwaysOnTopMenuWindow.AlwaysOnTopIdList;
        // music, movie (disabled), memo and dictionary; DMB is left out
        for (int i : new int[] { 0, 2, 3, 4 }) {
            // The second argument 1 marks the movie entry, which keeps it off the bar.
            AlwaysOnTopInfo info = new AlwaysOnTopInfo(ids[i], i == 2 ? 1 : 0);
            service.mAlwaysOnTopMap.put(ids[i], info);
            apps.add(info);
        }
        // the memo app runs already
        service.startAlwaysOnTop(ids[3], null);
        // Clears the memo start, so the start printed below comes from the tap alone.
        shadowOf(context).clearStartedServices();

        AlwaysOnTopMenuWindow window = new AlwaysOnTopMenuWindow(context, 0, apps, false);
        window.setWindowService(service);
        window.showAotMenuWindow();
        // Show is posted to the main handler, so the looper must run before the window is showing.
        ShadowLooper.idleMainLooper();

        LinearLayout bar = (LinearLayout) window.getWindow().getDecorView().findViewById(com.android.internal.R.id.window_toolbar);
        Start.writePng(bar, "target/aotbar.png");
        View music = bar.getChildAt(0);
        music.performClick();
        // getNextStartedService returns null if the tap started nothing, which would make this
        // line throw.
        System.out.println("started: " + shadowOf(context).getNextStartedService().getComponent().flattenToShortString()
                + ", running: " + service.isAlwaysOnTopRunningID(ids[0]));
    }
}
