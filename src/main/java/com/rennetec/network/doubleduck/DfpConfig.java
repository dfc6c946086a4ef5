/*
 * The fields are package-private, so only code in this package reads them; a key missing from the
 * JSON leaves the Java default in place.
 */
package com.rennetec.network.doubleduck;

import java.util.Arrays;

/**
 * DFP settings of one waterfall item, filled by Gson from its JSON keys.
 */
public class DfpConfig {
    String publisherId;
    String clientId;
    String fallbackTag;
    boolean localBid;
    boolean coppaEnabled;
    /**
     * Starts empty, so an item without this key prints and iterates as an empty array rather than
     * null.
     */
    String[] availableTags = new String[0];
    int startFromTagPosition;
    boolean upgradeEnabled;
    boolean downgradeEnabled;

    @Override
    public String toString() {
        return "DfpConfig{publisherId='" + publisherId + "', clientId='" + clientId + "', fallbackTag='" + fallbackTag
                + "', localBid=" + localBid + ", coppaEnabled=" + coppaEnabled + ", availableTags=" + Arrays.toString(availableTags)
                + ", startFromTagPosition=" + startFromTagPosition + ", upgradeEnabled=" + upgradeEnabled
                + ", downgradeEnabled=" + downgradeEnabled + '}';
    }
}
