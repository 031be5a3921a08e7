package it.seldevan.fticker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
