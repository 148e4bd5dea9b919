package com.alsavia.app.drawviewerpublic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
