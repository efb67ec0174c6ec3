/*
 * Process-wide singleton wrapping one cached thread pool that runs submitted Runnables. The pool
 * creates threads on demand and reuses idle ones.
 */
package videodownload.player.free.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager  {

    private static class SingletonHolder {
        private static final ThreadManager instance = new ThreadManager();
    }


    public static ThreadManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * A cached pool puts no upper bound on its number of threads.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    public void execute(Runnable r) {
        executor.execute(r);
    }
}
