/*
 * Runs background tasks on one lazily created, process-wide pool, recreated if found shut down.
 */
package org.syvirex.lib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    private ThreadPoolExecutor executor =null;
    private static ThreadPoolUtils instance;

    private ThreadPoolUtils(){

    }
    /**
     * Lazily creates one shared instance.
     */
    public static synchronized ThreadPoolUtils getInstance() {
        if(instance==null){
            instance=new ThreadPoolUtils();
        }
        return instance;

    }



    public synchronized void execute(Runnable runnable){
        try {
            // Queue fills before a second thread starts. With every task still running: task 1
            // takes the core thread, tasks 2–21 queue, task 22 starts thread two, and task 23 is
            // rejected; the catch swallows it and the task is dropped.
            if(executor==null||executor.isShutdown()){
                //创建自定义线程池 核心线程1， 最大线程2，空闲回收时间60s
                executor = new ThreadPoolExecutor(1, 2,
                        60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(20));

            }
            executor.execute(runnable);
        }catch (Throwable throwable){

        }
    }
}
