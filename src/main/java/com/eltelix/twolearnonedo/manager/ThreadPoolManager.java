/*
 * Runs background work on two lazily created executors: a fixed pool for concurrent tasks and a
 * single-thread executor that runs tasks one at a time in submission order. The three instance
 * methods are synchronized on the one instance, so creating, replacing and submitting to the pools
 * does not race.
 */
package com.eltelix.twolearnonedo.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池管理：文件上传、版本检查/下载等耗时任务在这里执行。
 * addAsyncTask 放入多线程池并发执行，addSingleAsyncTask 放入单线程池按顺序执行。
 */
public class ThreadPoolManager {

    /**
     * For example, 4 processors give 8 threads.
     */
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;

    private ExecutorService asyncService;
    private ExecutorService singleService;

    private ThreadPoolManager() {
    }

    private static class Holder {
        static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return Holder.instance;
    }

    /**
     * 并发执行任务
     */
    public synchronized void addAsyncTask(Runnable task) {
        if (asyncService == null) {
            asyncService = Executors.newFixedThreadPool(POOL_SIZE, new PoolThreadFactory("async"));
        }
        asyncService.execute(task);
    }

    /**
     * 按加入顺序逐个执行任务
     */
    public synchronized void addSingleAsyncTask(Runnable task) {
        if (singleService == null) {
            singleService = Executors.newSingleThreadExecutor(new PoolThreadFactory("single"));
        }
        singleService.execute(task);
    }

    /**
     * 页面退出时停止并发池中的任务（未开始的丢弃，正在执行的中断），之后加入的任务使用新的线程池
     */
    public synchronized void stop() {
        if (asyncService != null) {
            // shutdownNow interrupts running tasks and drops queued ones. A shut-down executor
            // rejects new tasks, so setting the field to null makes the next addAsyncTask build a
            // fresh pool. The single-thread pool is left running.
            asyncService.shutdownNow();
            asyncService = null;
        }
    }

    // 后台线程，不阻止进程退出
    private static class PoolThreadFactory implements ThreadFactory {
        private final String name;
        private int count;

        PoolThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            // count belongs to each factory, so thread names run async-1, async-2 and so on within
            // each pool.
            Thread t = new Thread(r, "ThreadPoolManager-" + name + "-" + (++count));
            t.setDaemon(true);
            return t;
        }
    }
}
