/*
 * Owns the thumbnail cache, sized to a quarter of the maximum heap in kilobytes.
 */
package com.soltavik.games.libraries.cache;

public class CacheManagement
{
    private static final int MAX_CACHE_SIZE = 4;

    private int cacheSize;
    public BitmapsCache bitmapsCache;
    
    public CacheManagement()
    {
        // With a 256 MB heap, 262144 KB / 4 = 65536, in the same KB units as BitmapsCache.sizeOf.
        cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / MAX_CACHE_SIZE;
        bitmapsCache = new BitmapsCache(cacheSize);
    }
    
    public void releaseBitmapsCache()
    {
        if(bitmapsCache == null)
            return;
        
        bitmapsCache.evictAll();
        bitmapsCache = null;
    }

    public void relase()
    {
        releaseBitmapsCache();
    }
}
