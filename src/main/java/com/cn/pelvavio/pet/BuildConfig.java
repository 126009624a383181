package com.cn.pelvavio.pet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
