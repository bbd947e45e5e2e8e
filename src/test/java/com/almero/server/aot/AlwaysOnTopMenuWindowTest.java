/*
 * Tests the always-on-top menu bar against a real AlwaysOnTopManagerService. setUp registers four
 * apps in the service's map, marks the memo app as running, then clears the record of started
 * services, so each test sees only the starts its own taps cause. bar builds a menu window for a
 * given call state, links it to the service and returns its toolbar, whose children are the app
 * buttons. background reads which drawable resource a button was built from.
 */
package com.almero.server.aot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.alwaysontop.AlwaysOnTopInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlwaysOnTopMenuWindowTest {
    private static final String[] IDS = AlwaysOnTopMenuWindow.AlwaysOnTopIdList;
    private final Application context = RuntimeEnvironment.getApplication();
    private AlwaysOnTopManagerService service;
    private final List<AlwaysOnTopInfo> list = new ArrayList<AlwaysOnTopInfo>();

    @Before
    public void setUp() {
        service = new AlwaysOnTopManagerService(context);
        // The list order differs from AlwaysOnTopIdList, and the first test expects the bar in the
        // id list's order: music, memo, dictionary.
        for (int i : new int[] { 4, 0, 2, 3 }) {
            // Index 2 gets the second argument 1, and that app is expected to be left off the bar,
            // giving three buttons for four entries.
            AlwaysOnTopInfo info = new AlwaysOnTopInfo(IDS[i], i == 2 ? 1 : 0);
            service.mAlwaysOnTopMap.put(IDS[i], info);
            list.add(info);
        }
        // Starting the memo app here is what makes its button show the on drawable while the
        // others show off.
        service.startAlwaysOnTop(IDS[3], null);
        shadowOf(context).clearStartedServices();
    }

    private LinearLayout bar(boolean calling) {
        AlwaysOnTopMenuWindow window = new AlwaysOnTopMenuWindow(context, 0, list, calling);
        window.setWindowService(service);
        // Looked up through the decor view, so the buttons exist without a show call or idling the
        // looper.
        return (LinearLayout) window.getWindow().getDecorView().findViewById(com.android.internal.R.id.window_toolbar);
    }

    private static int background(View item) {
        return shadowOf(item.getBackground()).getCreatedFromResId();
    }

    @Test
    public void barListsKnownEnabledAppsInOrderWithTheirRunningState() {
        LinearLayout bar = bar(false);
        assertEquals(3, bar.getChildCount());
        assertEquals("Music", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Memo", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("Dictionary", ((TextView) bar.getChildAt(2)).getText().toString());
        assertEquals(com.android.internal.R.drawable.aot_ic_music_off, background(bar.getChildAt(0)));
        assertEquals(com.android.internal.R.drawable.aot_ic_memo_on, background(bar.getChildAt(1)));
        assertEquals(com.android.internal.R.drawable.aot_ic_sky_dic_off, background(bar.getChildAt(2)));
    }

    @Test
    public void aTapStartsThatAppThroughTheService() {
        // Child 2 is the dictionary, IDS[4], because the bar holds music, memo and dictionary in
        // that order.
        bar(false).getChildAt(2).performClick();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(IDS[4], started.getComponent().flattenToShortString());
        assertTrue(service.isAlwaysOnTopRunningID(IDS[4]));
    }

    @Test
    public void duringACallATapOnlyShowsTheToast() {
        bar(true).getChildAt(0).performClick();
        assertEquals("Not available during a call.", ShadowToast.getTextOfLatestToast());
        // Null shows that no service start was requested at all.
        assertNull(shadowOf(context).getNextStartedService());
        assertFalse(service.isAlwaysOnTopRunningID(IDS[0]));
    }

    @Test
    public void showAndHideArePostedToTheHandler() {
        AlwaysOnTopMenuWindow window = new AlwaysOnTopMenuWindow(context, 0, list, false);
        window.showAotMenuWindow();
        // Show is posted rather than run at once, so the window stays hidden until the main looper
        // runs its queue. Hide works the same way and leaves the decor view GONE.
        assertFalse(window.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(window.isShowing());
        assertEquals(View.VISIBLE, window.getWindow().getDecorView().getVisibility());
        window.hideAotMenuWindow();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, window.getWindow().getDecorView().getVisibility());
    }
}
