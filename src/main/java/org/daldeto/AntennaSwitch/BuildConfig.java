package org.daldeto.AntennaSwitch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
