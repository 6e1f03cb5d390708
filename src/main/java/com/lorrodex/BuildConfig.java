package com.lorrodex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
