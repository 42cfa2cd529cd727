package com.tj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
