package com.valtavik.xvipgamedanhbai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
