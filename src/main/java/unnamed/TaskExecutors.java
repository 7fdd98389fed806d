/*
 * Supplies an executor that runs tasks on the Android main thread, and builds thread pools sized
 * from the processor count.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutors {
   private static final int processors = Runtime.getRuntime().availableProcessors();
   /**
    * With 4 processors the core size is 5 and the maximum 9.
    */
   static final int CORE_POOL_SIZE = processors + 1;
   static final int maxPoolSize = processors * 2 + 1;
   /**
    * One private instance holds the main-thread executor that getExecutor returns to every caller.
    */
   private static final TaskExecutors instance = new TaskExecutors();    private final Executor executor = new MainThreadExecutor();

    private TaskExecutors() {
    }

    public static Executor getExecutor() {
       return instance.executor;
    }

    @SuppressLint(value={"NewApi"} )
    public static void allowCoreTimeout(ThreadPoolExecutor executor, boolean value) {
        // allowCoreThreadTimeOut exists only from API 9, so older releases skip the call.
        if (Build.VERSION.SDK_INT >= 9) {
            executor.allowCoreThreadTimeOut(value);
        }
    }

    public static ExecutorService newCachedThreadPool() {
        // Because the queue is unbounded, tasks beyond the core threads wait in the queue instead
        // of starting extra threads; with core timeout on, idle threads, core ones included, end
        // after one second.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(CORE_POOL_SIZE, maxPoolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        TaskExecutors.allowCoreTimeout(executorService, true);
        return executorService;
    }

    static class MainThreadExecutor implements Executor {
        private MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable command) {
            // Each call makes a Handler on the main looper and posts the task, so the task runs
            // later on the main thread, even when the call comes from that thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    }

}
