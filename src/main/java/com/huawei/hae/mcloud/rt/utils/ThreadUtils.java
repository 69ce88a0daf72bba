/*
 * Runs work on the Android main thread from any thread. Each helper runs the work inline if the
 * caller's looper is the main looper; otherwise it wraps the work in a FutureTask and posts it to
 * one shared main-looper Handler. The create methods return that task without waiting. The execute
 * and run methods block in getTaskResult until the task finishes, turning failures into an
 * unchecked wrapper exception. A separate factory builds a thread pool whose short queue makes it
 * add threads before queueing more work.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

   /**
    * Built once at class load from the main looper, so it posts to the main thread whichever
    * thread first touches the class.
    */
   private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
   
    public static boolean isInUiThread(){
        // A thread with no looper gets null from myLooper, so it always compares false here.
        return sMainHandler.getLooper() == Looper.myLooper();
    }
    
    public static <T> FutureTask<T> createTaskOnUiThread(Callable<T> action){
        FutureTask<T> task = new FutureTask<T>(action);
        if(isInUiThread()){
            // Run inline rather than posted, so on the UI thread the returned task is already done
            // and get will not block.
            task.run();
        } else {
            sMainHandler.post(task);
        }
        return task;
    }
    
    public static FutureTask<Void> createTaskOnUiThread(Runnable action){
        FutureTask<Void> task = new FutureTask<Void>(action, null);
        if(isInUiThread()){
            task.run();
        } else {
            sMainHandler.post(task);
        }
        return task;
    }
    
    public static <T> T executeOnUiThread(Callable<T> action){
        T result = null;
        if(isInUiThread()){
            try {
                result = action.call();
            } catch (Exception e) {
                // Both checked and runtime exceptions from call land here, matching the other
                // path, where get reports any failure as an ExecutionException.
                throw new UIThreadExecutionException(e);
            }
        } else {
            FutureTask<T> task = new FutureTask<T>(action);
            sMainHandler.post(task);
            // Blocks the calling thread until the main thread has run the task.
            result = getTaskResult(task);
        }
        return result;
    }
    
    public static void runOnUiThread(Runnable action){
        if(isInUiThread()){
            action.run();
        } else {
            FutureTask<Void> task = new FutureTask<Void>(action, null);
            sMainHandler.post(task);
            getTaskResult(task);
        }
    }
    
    /**
     * Interrupts never end the wait, and the interrupt status is restored after it; a cancelled task
     * yields null instead of throwing.
     */
    public static <T> T getTaskResult(FutureTask<T> task){
        T result = null;
        boolean interrupted = false;
        while(true){
            try {
                result = task.get();
                break;
            } catch (ExecutionException e) {
                throw new UIThreadExecutionException(e);
            } catch (InterruptedException e) {
                //keep waiting, restore the interrupt afterwards
                interrupted = true;
            } catch (CancellationException e) {
                break;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
    
    public static Executor newAutoResizeExecutor(final int corePoolSize, final int maxPoolSize, final long keepAliveTimeInMs){
        // Accepts at most two queued tasks; further offers fail so the pool grows, and the handler blocks when full
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>() {
            private static final long serialVersionUID = -6903933921423432194L;

            @Override
            public boolean offer(Runnable e) {
                // Accepts only while zero or one task is queued, so offer never lets the queue
                // grow past two. Example with core 2 and max 4: tasks one and two start core
                // threads, three and four queue, five and six start extra threads, and task seven
                // goes to the rejection handler.
                return size() <= 1 ? super.offer(e) : false;
            }
        };
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeInMs, TimeUnit.MILLISECONDS, queue);
        threadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // put on a LinkedBlockingQueue does not go through the overridden offer, so
                    // the rejected task is queued even past the two-task limit.
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    // If interrupted, the task is not queued and is dropped; the flag is restored
                    // for the submitting thread.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return threadPool;
    }
    
    /**
     * Private and unchecked, so callers can only catch it as a RuntimeException; its cause is the
     * exception from call or the ExecutionException from get.
     */
    private static class UIThreadExecutionException extends RuntimeException {
        
        public UIThreadExecutionException(Exception e) {
            super(e);
        }

    }
}
