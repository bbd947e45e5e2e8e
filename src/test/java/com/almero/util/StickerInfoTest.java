/*
 * Checks StickerInfo's shared instance. Tags such as "(cake)" map to full-size or small drawables,
 * and indexes map back to tags. getDescriptionInfo splits a description into its anniversary flag,
 * its sticker tag and the remaining text, filling the DescriptionInfo passed in.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almero.app.aotcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerInfoTest {
    private final StickerInfo stickers = StickerInfo.getInstance();

    @Test
    public void tagsMapToDrawablesAndIndexesToTags() {
        assertEquals(R.drawable.icon_sticker_event_01, stickers.getResID("(cake)", false));
        assertEquals(R.drawable.icon_sticker_event_small_01, stickers.getResID("(cake)", true));
        // "(none)" with the small flag gives the add-sticker drawable rather than a sticker.
        assertEquals(R.drawable.icon_sticker_add, stickers.getResID("(none)", true));
        assertEquals("(cake)", stickers.getName(StickerInfo.STICKER_ANNIVERSARY_DEFAULT));
        assertEquals("(school)", stickers.getName(30));
        // Index 30 still names a tag, while 31 and -1 give null instead of throwing.
        assertNull(stickers.getName(31));
        assertNull(stickers.getName(-1));
    }

    @Test
    public void descriptionGivesTheFirstKnownStickerAndTheAnniversaryFlag() {
        DescriptionInfo info = new DescriptionInfo();
        // Both leading tags are taken off, "(anniv)" as the flag and "(cake)" as the sticker, but
        // "(car)" stays in the text because only one sticker is taken.
        stickers.getDescriptionInfo("(anniv)(cake)(car) Party", info);
        assertTrue(info.getAnniversary());
        assertEquals("(cake)", info.getSticker());
        assertEquals("(car) Party", info.getDescription());

        DescriptionInfo plain = new DescriptionInfo();
        // An unknown tag is not taken as a sticker and stays in the description.
        stickers.getDescriptionInfo("(unknown) note", plain);
        assertFalse(plain.getAnniversary());
        assertNull(plain.getSticker());
        assertEquals("(unknown) note", plain.getDescription());

        DescriptionInfo untouched = new DescriptionInfo();
        // A null description leaves the DescriptionInfo without a description rather than
        // throwing.
        stickers.getDescriptionInfo(null, untouched);
        assertNull(untouched.getDescription());
    }
}
