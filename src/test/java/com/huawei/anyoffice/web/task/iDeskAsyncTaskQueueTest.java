/*
 * Checks that post runs its first Runnable on the worker thread named iDeskAsyncTaskQueue and then
 * the second on the main thread, once init has been given the application.
 */
package com.huawei.anyoffice.web.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class iDeskAsyncTaskQueueTest {

    @Test
    public void taskRunsOnTheWorkerThenCallbackOnTheMainThread() throws Exception {
        iDeskAsyncTaskQueue.init(RuntimeEnvironment.getApplication());
        // Array slots are used because anonymous classes may only capture effectively final
        // locals.
        final Thread[] ranOn = new Thread[2];

        iDeskAsyncTaskQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ranOn[0] = Thread.currentThread();
            }
        }, new Runnable() {
            @Override
            public void run() {
                ranOn[1] = Thread.currentThread();
            }
        });
        // At most 500 rounds of 10 ms, about 5 s, idling the main looper each round so the queued
        // callback actually runs.
        for (int i = 0; i < 500 && ranOn[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("iDeskAsyncTaskQueue", ranOn[0].getName());
        assertEquals(Looper.getMainLooper().getThread(), ranOn[1]);
    }
}
