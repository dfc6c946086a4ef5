/*
 * Keeps a position in config.availableTags as a ladder. gotFill moves one step up and noFill one
 * step down, each only when enabled in config and without passing either end. getTag returns the
 * tag at the position, and its methods are synchronized so reads and steps don't interleave.
 */
package com.rennetec.network.doubleduck;

public class DfpLocalBid {

    private int totalTags;
    private int currentPosition;
    private DfpConfig config;
    private String defaultTag;

    public DfpLocalBid(DfpConfig config, String defaultTag) {
        this.config = config;
        this.defaultTag = defaultTag;
        totalTags = config.availableTags.length;
        currentPosition = config.startFromTagPosition;
        validation();
    }

    /**
     * An empty tag list becomes the default tag alone at position 0. An out-of-range start moves
     * to the middle, e.g. 5 tags and start 9 gives 2.
     */
    private void validation() {
        if (totalTags < 1) {
            config.availableTags = new String[]{defaultTag};
            currentPosition = 0;
        }
        if (currentPosition < 0 || currentPosition >= config.availableTags.length) {
            currentPosition = totalTags / 2;
        }
    }

    public synchronized String getTag() {
        try {
            return config.availableTags[currentPosition];
        } catch (Exception e) {
            return defaultTag;
        }
    }

    public synchronized void gotFill() {
        if (!config.upgradeEnabled) {
            return;
        }
        if (currentPosition + 1 < totalTags) {
            currentPosition++;
        }
    }

    public synchronized void noFill() {
        if (!config.downgradeEnabled) {
            return;
        }
        if (currentPosition - 1 > -1) {
            currentPosition--;
        }
    }
}
