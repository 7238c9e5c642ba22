package com.torriza.nurse;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
