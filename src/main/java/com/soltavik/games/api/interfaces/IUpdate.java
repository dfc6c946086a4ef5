package com.soltavik.games.api.interfaces;

/**
 * this interface provides updating information
 */
public interface IUpdate {
    /**
     * Reports that an update ended, either successfully or with its cause.
     */
    void onUpdatedFinished();
    void onUpdateFailed(Exception e);
}
