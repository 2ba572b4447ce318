package com.talbero;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
