/*
 * Brings up an IDesk VPN tunnel once per process and keeps a shared timestamp on external storage.
 * isInitMdmSuccess is the entry point: while the static success flag is false, it takes the class
 * lock and calls initMdm. initMdm starts initMdmInBackground and blocks on a private lock until
 * the TunnelCallBack writes the outcome into that flag. The worker thread gets its gateway from
 * getGateway, which also initializes the web app for the current environment, and its work path
 * from getWorkPath. Separately, the save and get methods round-trip a long, stored as a serialized
 * String, through one fixed file.
 */
package com.huawei.hae.lark.mdm;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;
import com.huawei.idesk.sdk.IDeskService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MDMUtils {
    private static final String TAG = "MDMUtils";

    /**
     * An empty runtime environment, or one equal to this value with case ignored, selects the
     * default branch in getGateway.
     */
    private static final String DEFAULT_ENV = "pro";

    /**
     * Written only by the init callback, under initMdm's lock. Once it is true, isInitMdmSuccess
     * returns at once without starting another init.
     */
    private static boolean isMdmInitSuccess = false;

    private MDMUtils(){

    }



    /**
     * Not a plain getter: each call also initializes the web app, which is why the gateway is
     * resolved on the worker thread just before the tunnel init. For example, env "PRO" matches
     * the default ignoring case, so init("") runs and the default gateway is returned; env "uat"
     * takes the test branch.
     */
    private static String getGateway(Context context) {

        String gateway = "vpn-gateway.example";
        // A null or empty result counts as the default environment.
        String env = AppUtils.getRuntimeEnvironment();

        if (TextUtils.isEmpty(env) || DEFAULT_ENV.equalsIgnoreCase(env))
        {
            IDeskService.getIWebApp(context).init("");
        } else {//测试环境
            IDeskService.getIWebApp(context).init("test_svn");
            // Only the test branch replaces the default gateway.
            gateway = "203.0.113.58";
        }

        return gateway;
    }

    /**
     * 获取工作路径
     * @return 工作路径
     */
    private static String getWorkPath(Context context)
    {
        // 私有存储区
        return "/data/data/" + context.getPackageName();
    }

    /**
     * 生成最后更新时间到共享区的文件路径
     */
    private static String generateLocalMDMShareFilePath()
    {
        // Both the save and the read method build their File from this one path, so they always
        // refer to the same file under a MEAP folder on external storage.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +  "MEAP" + File.separator + "LocalMDM.txt";
    }

    /**
     * 写到文件
     */
    private static void writeObject(File writeFile, Object object){
        // A null file is ignored without error. Every exception below is logged and swallowed, so
        // the caller cannot tell whether the write succeeded.
        if (writeFile == null) {
            return;
        }
        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;
        try {
            // Creates missing parent directories before the file so the FileOutputStream below can
            // open it.
            if (!writeFile.exists()) {
                File parent = writeFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                writeFile.createNewFile();
            }

            // Opening without append replaces the old content, so the file holds only the last
            // object written.
            fileOut = new FileOutputStream(writeFile);
            objOut = new ObjectOutputStream(new BufferedOutputStream(fileOut));
            objOut.writeObject(object);
            // Pushes the buffered serialized bytes through to the file stream before both streams
            // are closed in finally.
            objOut.flush();
        } catch (Exception e) {
            MLog.w(TAG, "", e);
        } finally {
            IOUtils.close(objOut, fileOut);
        }
    }

    /**
     * 读取文件
     */
    private static Object readObject(File readFile) {
        // Returns null when there is nothing to read. The catch below also returns null on any
        // read or class failure.
        if (readFile == null || !readFile.exists()) {
            return null;
        }

        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;
        Object result = null;
        try {
            fileIn = new FileInputStream(readFile);
            // The stream accepts only java.lang.String. Any other class name throws
            // InvalidClassException, and every proxy class is rejected, so readObject yields
            // either a String or null.
            objIn = new ObjectInputStream(new BufferedInputStream(fileIn)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unsupported proxy class");
                }
            };
            // Reads only the first object in the file.
            result = objIn.readObject();
        } catch (Exception e) {
            MLog.w(TAG, "", e);
        } finally {
            IOUtils.close(objIn, fileIn);
        }

        return result;
    }
    /**
     * The long is written as its decimal String so the String-only filter in readObject accepts it
     * when it is read back; 1500 is stored as "1500".
     */
    public static void saveMDMUpdateTimeToShareArea(long time) {
        File file = new File(generateLocalMDMShareFilePath());
        writeObject(file, String.valueOf(time));
    }

    /**
     * 获取最后一次MDM更新时间
     */
    public static long getLastMDMUpdateTimeFromShareArea() {
        File file = new File(generateLocalMDMShareFilePath());
        Object res = readObject(file);

        // A missing, unreadable or non-String file gives 0. "1500" parses to 1500. Content that
        // Long.valueOf cannot parse throws NumberFormatException out of this method.
        return res != null ? Long.valueOf(res.toString()) : 0;
    }


    /**
     * Receives the init outcome on the background worker thread, not on the caller's thread.
     */
    public interface TunnelCallBack{
        public void onResult(boolean success);
    }

    /**
     * Each call starts a new thread. The thread takes its Context from AppUtils.getContext, which
     * Lark.init sets, so init must have run before this.
     */
    private static void initMdmInBackground(final TunnelCallBack callBack)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on a new thread; onResult is called once initWithoutLogin returns, and its
                // outcome is not checked here, or with false once the init or gateway setup throws.
                boolean success = false;
                try {
                    IDeskService.iDeskVpnApi(AppUtils.getContext()).initWithoutLogin(null,
                        null, MDMUtils.getGateway(AppUtils.getContext()), MDMUtils.getWorkPath(AppUtils.getContext()),false);
                    success = true;
                } catch (Exception e) {
                    MLog.w(TAG, "", e);
                }
                if (callBack != null) {
                    callBack.onResult(success);
                }
            }
        }).start();
    }
    /**
     * Blocks the calling thread with no timeout until the callback fires. The one-element array
     * acts as a mutable flag that the anonymous callback can change.
     */
    private static void initMdm() {
        final boolean[] waiting = {true};
        final Object lock = new Object();
        final long startTime = System.currentTimeMillis();
        initMdmInBackground(new TunnelCallBack(){
            @Override
            public void onResult(boolean success) {
                MLog.p(TAG, "MDMUtils.initMDM onResult");
                synchronized (lock) {
                    // The flag is cleared under the same lock before notify. If the callback runs
                    // before the caller reaches wait, the while loop already sees false and never
                    // waits, so a notify sent early is not lost.
                    waiting[0] = false;

                    // The outcome is stored before the waiting thread is released, so
                    // isInitMdmSuccess reads the new value once initMdm returns.
                    isMdmInitSuccess = success;
                    lock.notify();
                }
            }
        });
        synchronized (lock) {
            // Loops instead of waiting once, so a spurious wakeup or a logged interrupt goes back
            // to waiting; the only exit is the callback clearing waiting.
            while (waiting[0]) {
                try {
                    MLog.p(TAG, "MDMUtils.initMDM waiting for MDM init");
                    lock.wait();
                } catch (InterruptedException e) {
                    MLog.w(TAG, "", e);
                }
            }
        }
        MLog.p(TAG, "MDMUtils.initMDM end. Total time sum:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Double-checked: the outer test skips the lock after a success, and the inner test stops
     * callers queued on the class lock from re-running init once another caller has succeeded.
     * After a failure, every call retries. setGroupByEnv runs outside the lock, so concurrent
     * first callers can each trigger it once.
     */
    public static boolean isInitMdmSuccess() {
        MLog.p(TAG, "MDMUtils.isInitMdmSuccess");
        if (!isMdmInitSuccess) {
            synchronized (MDMUtils.class) {
                if (!isMdmInitSuccess) {
                    initMdm();

                }
            }

            if (isMdmInitSuccess) {
                MDMShareStorageUtils.setGroupByEnv();
            }
        }

        return isMdmInitSuccess;
    }

}
