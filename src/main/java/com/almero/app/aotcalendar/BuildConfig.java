package com.almero.app.aotcalendar;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
