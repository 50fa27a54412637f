package com.dravinor.mikunakano.wallpapershd;

// STAND-IN for the ad service's settings: only the placement the screens name.
public final class AdSettings {

    public enum Placement {
        CONTENT
    }
}
