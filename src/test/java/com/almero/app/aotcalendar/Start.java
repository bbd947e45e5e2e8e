/*
 * Runs AOTCalendar once without assertions and saves its window as a picture. Unlike Host.setUp,
 * it registers only the two providers and installs no Calendar package. BarExample also uses its
 * writePng helper.
 */
package com.almero.app.aotcalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the host's part under Robolectric. It registers the calendar and contacts provider
 * stand-ins, binds AOTCalendar as the always-on-top framework does, prints the shown month and
 * writes the whole window to target/aotcalendar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        AOTCalendar service = Robolectric.buildService(AOTCalendar.class, new Intent()).create().bind().get();

        // The title bar's parent is taken as the window root, as Host.window does.
        View window = (View) service.getTitleBar().getParent();
        System.out.println(((TextView) window.findViewById(R.id.aot_year_month)).getText());
        writePng(window, "target/aotcalendar.png");
    }

    public static void writePng(View view, String path) throws Exception {
        // Unspecified specs let the view take its natural size. Layout must follow, since getWidth
        // and getHeight stay zero until it runs, and createBitmap rejects a zero size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs in native graphics mode.
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, or the stream throws. The quality value 100 has no
        // effect on PNG output.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
