package com.soltavik.games.libraries.background;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runnables passed to post run one at a time, in order, on a single background thread.
 */
public class LooperHelper
{
    private HandlerThread thread;
    private Handler handler;
    
    public LooperHelper(String threadName)
    {
        // create a new thread with the specified name
        thread = new HandlerThread(threadName);
        
        // The thread has to be started first; getLooper returns null for a thread that was never
        // started.
        thread.start();
        
        // set our handler to use the looper from the newly created thread
        handler = new Handler(thread.getLooper());
    }
    
    public boolean isAlive()
    {
        return thread.isAlive();
    }
    
    public void post(Runnable toRun)
    {
        handler.post(toRun);
    }
    
    /**
     * After quit the handler is null, so post must not be called again.
     */
    public void quit()
    {
        thread.quit();
        handler = null;
    }
}
