/*
 * Factories for main-thread handlers and single-threaded background executors. mainHandler returns
 * an asynchronous Handler on the main looper. newNamedExecutor runs tasks one at a time, in order,
 * on a named maximum-priority thread that exists only while work remains.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtils {
   public static Handler mainHandler() {
      return ThreadUtils.HandlerFactory.createHandler(Looper.getMainLooper());
   }

   public static ThreadPoolExecutor newNamedExecutor(String name) {
      ThreadFactory threadFactory = runnable -> {
         Thread thread = new Thread(runnable, name);
         thread.setPriority(10);
         return thread;
      };
      LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
      // A core size of 0 with an unbounded queue means at most one worker thread, which ends after
      // 15 idle seconds.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, workQueue, threadFactory);
      executor.allowCoreThreadTimeOut(true);
      return executor;
   }

   public abstract static class HandlerFactory {
      public static Handler createHandler(Looper looper) {
         return Handler.createAsync(looper);
      }
   }
}
