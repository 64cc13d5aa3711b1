/*
 * Lazily creates two process-wide executors and shares them.
 */
package org.brirelia.activities.event.search.map.runnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceUtil {

    private static ExecutorService sService;
    private static ExecutorService sSingleService;

    /**
     * synchronized so that concurrent first calls create only one pool, and later calls return the
     * same instance. A cached pool reuses idle threads and adds new ones as tasks arrive.
     */
    public static synchronized ExecutorService getCachedThreadPoolService(){
        if (sService == null) {
            sService = Executors.newCachedThreadPool();
        }
        return sService;
    }

    /**
     * Tasks given to this executor run one at a time, in the order they were submitted.
     */
    public synchronized static ExecutorService getSingleThreadPoolService() {
        if (sSingleService == null) {
            sSingleService = Executors.newSingleThreadExecutor();
        }
        return sSingleService;
    }
}
