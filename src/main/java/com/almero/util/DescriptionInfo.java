/*
 * Holds values taken from an event description: a sticker tag, a description string and an
 * anniversary flag, each with a plain getter and setter. checkMonthEventAll reads only the
 * sticker.
 */
package com.almero.util;

/**
 * What StickerInfo.getDescriptionInfo reads out of an event description.
 */
public class DescriptionInfo {
    private String sticker;
    private String description;
    private boolean anniversary;

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(boolean anniversary) {
        this.anniversary = anniversary;
    }
}
