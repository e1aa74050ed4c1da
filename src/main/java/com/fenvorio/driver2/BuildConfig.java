package com.fenvorio.driver2;

public final class BuildConfig {
    public final static boolean DEBUG = true;

}
