package com.obsatix.xiaoniu.cust;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
