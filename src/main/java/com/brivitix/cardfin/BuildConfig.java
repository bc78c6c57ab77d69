package com.brivitix.cardfin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
