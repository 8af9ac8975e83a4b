package com.telvelia.viewer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
