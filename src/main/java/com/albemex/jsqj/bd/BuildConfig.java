package com.albemex.jsqj.bd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
