package com.symerix.client.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
