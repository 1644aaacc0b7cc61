package com.solnorix.music;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
