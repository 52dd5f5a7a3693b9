/*
 * Prefetches the start of a video into the cache manager's storage on a small background pool,
 * with at most one running preload per url. preload adjusts the size and skips urls whose cached
 * file is already larger or whose key is in runningUrls. It then registers a completion callback
 * that drops the key and hands a PreloadTask to the executor. The executor and TaskQueue are wired
 * to each other: offer checks the pool to choose between starting a thread and queueing at the
 * front, so newer tasks run before older ones.
 */
package com.bytedance.sdk.openadsdk.h.c;

import com.bytedance.sdk.openadsdk.g.h;
import com.bytedance.sdk.openadsdk.g.p;
import com.bytedance.sdk.openadsdk.g.v;
import com.bytedance.sdk.openadsdk.h.f;
import com.bytedance.sdk.openadsdk.h.m;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 视频预加载器。用法：
 * <ul>
 * <li>1.在需要预加载视频的时候，调用{@link #preload(String)}对视频进行预加载</li>
 * </ul>
 */

public class VideoPreloader {
    /**
     * 单例模式。通过intstance实现
     */
    private static volatile VideoPreloader instance;
    /**
     * 正在执行的预加载任务的url列表，用以避免重复预加载某个视频
     */
    private final List<String> runningUrls = new CopyOnWriteArrayList<>(); // 视频预加载Id列表，正在执行的loadtask,保证在list中的URL，是正在执行loadTask
    private f cacheManager; // 视频缓存类：处理视频缓存及预加载

    private final TaskQueue<Runnable> taskQueue;
    private final ExecutorService executor;

    /**
     * 初始化线程池
     */
    private VideoPreloader(f cacheManager) {
        this.cacheManager = cacheManager;
        taskQueue = new TaskQueue();
        executor = createExecutor(taskQueue);
        // Must happen before any execute call, because TaskQueue.offer reads this executor;
        // setExecutor throws if it is called a second time.
        taskQueue.setExecutor((ThreadPoolExecutor) executor);
    }

    /**
     * Double-checked locking on a volatile field; only the first call's cacheManager is used, and
     * later arguments are ignored.
     */
    public static VideoPreloader getInstance(f cacheManager) {
        if (instance == null) {
            synchronized (VideoPreloader.class) {
                if (instance == null) {
                    instance = new VideoPreloader(cacheManager);
                }
            }
        }
        return instance;
    }

    /**
     * 使用默认的预加载大小，进行视频预加载。
     *
     * @param url 视频链接
     * @see #preload(String, int) 加载指定size的视频
     */

    public void preload(String url) {
        preload(url, 204800);
    }

    /**
     * 对指定的视频url，预取指定<code>preloadSize</code>大小的缓存。
     *
     * @param url         视频链接
     * @param preloadSize 预取的视频大小
     */
    public void preload(String url, int preloadSize) {
        if (url == null || cacheManager == null || executor == null) {
            return;
        }
        // 预取大小小于160K时，按200K预取
        if (preloadSize < 160 * 0x400) {
            // Sizes under 163840 bytes (160 × 1024) are raised to 204800; e.g. preload(url,
            // 100000) fetches 204800, while the default 204800 is kept as is.
            preloadSize = 200 * 0x400;
        }
        File videoFile = cacheManager.e(url);
        // 已有足够大的视频缓存时，不再预加载
        if (videoFile != null && videoFile.exists() && videoFile.length() > preloadSize) {
            // Reached only when the cached file is strictly longer than the target, e.g. 250000
            // bytes against 204800; a file of exactly 204800 bytes is preloaded again.
            p.c("PreLoader", "no need preload, file size: " + videoFile.length() + ", need preload size: " + preloadSize);
            return;
        }
        // 该视频正在预加载时，不重复预加载
        if (runningUrls.contains(h.a(url))) {
            p.c("PreLoader", "no need preload, the url is running");
            return;
        }

        // Once completion is reported, the callback removes the url's key so the url can be
        // preloaded again, then calls cacheManager.f(url).
        cacheManager.a(url, new m.a_2() {
            @Override
            public void a(String url, long hasPreloadSize) {
                p.c("PreLoader", "preLoadComplete---url=" + url + " ,hasPreloadSize=" + hasPreloadSize);
                // 预加载完成，从正在执行的任务中移除
                boolean result = runningUrls.remove(h.a(url));
                cacheManager.f(url);
                if (result) {
                    p.c("PreLoader", "remove success !! current size of runningTask :" + runningUrls.size());
                }
            }
        });
        // Added after the callback is registered and before the task is submitted, so repeat calls
        // for this url return early while it runs.
        runningUrls.add(h.a(url));
        p.e("PreLoader", "----视频预加载---start preload ......");
        executor.execute(new PreloadTask(cacheManager, url, preloadSize));
    }

    /**
     * Create a suitable thread pool for loading videos</br>
     * 线程的最大数量限制在1到4之间
     */
    private static ExecutorService createExecutor(final TaskQueue<Runnable> taskQueue) {
        int cpuCount = v.g();
        // The value from v.g() is clamped to between 1 and 4 threads.
        int bestThreadCount = cpuCount < 1 ? 1 : cpuCount > 4 ? 4 : cpuCount; // 限制线程的最大数量
        // With a core size of 0 and a 60 s keep-alive, every idle thread exits after a minute; the
        // pool grows only when TaskQueue.offer returns false.
        return new ThreadPoolExecutor(0, bestThreadCount,
                60L, TimeUnit.SECONDS,
                taskQueue,
                new ThreadFactory() {

                    @Override
                    public Thread newThread(final Runnable r) {
                        Thread result = new Thread(r) {
                            @Override
                            public void run() {
                                // The priority is set inside run so it applies to the worker
                                // thread itself; if setting it fails, the task still runs.
                                try {
                                    // 视频预加载线程使用后台优先级
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                super.run();
                            }
                        };
                        result.setName("video-preload-" + result.getId());
                        result.setDaemon(true);
                        p.c("PreLoader", "new preload thead: " + result.getName());

                        return result;
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        try {
                            // A task is rejected when offer returned false but the pool could not
                            // add a thread, e.g. because it had already reached the maximum; it
                            // then goes to the front of the deque instead of being dropped.
                            taskQueue.offerFirst(r);
                            p.c("PreLoader", "task rejected in preloader, put first!!!");
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 视频预加载的Task队列<br/>
     * 复写BlockingQueue的<code>offer</code>方法：线程数未达上限时让线程池创建新线程，否则将Task插入队首，变成后进先执行。
     */
    private static final class TaskQueue<T> extends LinkedBlockingDeque<T> {
        private ThreadPoolExecutor executor;

        public void setExecutor(ThreadPoolExecutor executor) {
            synchronized (this) {
                if (this.executor != null) {
                    throw new IllegalStateException("You can only call setExecutor() once!");
                }
                if (executor == null) {
                    throw new NullPointerException("executor argument can't be null!");
                }
                this.executor = executor;
            }
        }

        @Override
        public boolean offer(T t) {
            synchronized (this) {
                int currentPoolSize = executor.getPoolSize();
                int activeCount = executor.getActiveCount();
                int maxPoolSize = executor.getMaximumPoolSize();

                // Example: pool 2, active 2, max 4 gives false, so ThreadPoolExecutor starts a
                // third thread; with pool 4 and active 4 the task is queued.
                if (activeCount >= currentPoolSize && currentPoolSize < maxPoolSize) {
                    p.c("PreLoader", "create new preloader thread");
                    return false;// 创建一个新的线程
                }
            }
            // Every queued task goes to the head, so the most recently requested video is taken
            // first.
            return offerFirst(t);
        }
    }

    /**
     * 加载视频的Runnable
     */
    private static class PreloadTask implements Runnable {

        String url; //视频链接
        int preloadSize;//预取的视频大小
        f cacheManager;

        PreloadTask(f cacheManager, String url, int preloadSize) {
            this.url = url;
            this.preloadSize = preloadSize;
            this.cacheManager = cacheManager;
        }

        @Override
        public void run() {
            try {
                // Throwable is caught, so a failing preload only reaches p.e with its message and
                // does not escape the worker.
                cacheManager.a(url, preloadSize);
                p.e("PreLoader", "----视频预加载完成 ......................");
            } catch (Throwable e) {
                //may be throw Runtime Exception ,catch it here
                p.e("PreLoader", "Preload Runnable throw Exception :" + e.getMessage());
            }
        }
    }
}
