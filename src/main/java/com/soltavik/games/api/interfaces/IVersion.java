package com.soltavik.games.api.interfaces;

import com.soltavik.games.api.object.Version;

/**
 * handle current version - interface for callbacks
 */
public interface IVersion {

    /**
     * Called when the server's version name differs from the stored name.
     */
    void onIsOldVersion(Version newVersion);
    void onIsNewestVersion();

    /**
     * Triggered when error occured
     */
    void onVersionError(Exception e);


}
