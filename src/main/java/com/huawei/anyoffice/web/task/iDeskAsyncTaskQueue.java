/*
 * Runs tasks one at a time on a single background HandlerThread and posts each task's callback to
 * the main thread once it finishes. init keeps only the first context it receives; calling
 * getInstance before init throws NullPointerException because the context is still null.
 */
package com.huawei.anyoffice.web.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class iDeskAsyncTaskQueue {
	private HandlerThread mThread;
	private Handler mHandler;
	private Handler mMainHandler;
	
	private static iDeskAsyncTaskQueue instance = null;
	private static Context mContext;
	
	public static void init(Context context) {
		if(null == mContext) {
			mContext = context;
			instance = new iDeskAsyncTaskQueue(mContext);
		}
	}
	
	public static iDeskAsyncTaskQueue getInstance() {
		if(null == instance) {
			instance = new iDeskAsyncTaskQueue(mContext);
		}
		return instance;
	}
	
	private iDeskAsyncTaskQueue(Context context) {
		if(null == context) {
			throw new NullPointerException("context cannot be null");
		}
		mContext = context;

		mThread = new HandlerThread("iDeskAsyncTaskQueue");
		mThread.start();

		mHandler = new Handler(mThread.getLooper());
		mMainHandler = new Handler(context.getMainLooper());
	}

	public void post(final Runnable task, final Runnable callback) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				task.run();
				// Posted only after task returns normally; if task throws, the callback is
				// skipped.
				mMainHandler.post(callback);
			}
		});
	}
}
