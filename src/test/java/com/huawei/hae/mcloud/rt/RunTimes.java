package com.huawei.hae.mcloud.rt;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;

/**
 * Test helpers: the started runtime and the demo bundle. demo-bundle.apk is made by aapt from a manifest of
 * package com.example.demobundle (version 3) whose meta-data name the service alias DemoBundle
 * (com.huawei.hae.mcloud.SERVICE_PROVIDER), the type locallib (com.huawei.hae.mcloud.BUNDLE_TYPE) and, under
 * DemoBundle, its main class com.huawei.hae.mcloud.rt.mbus.access.EchoProvider.
 */
public final class RunTimes {
    public static final String DEMO_PACKAGE = "com.example.demobundle";

    private RunTimes() {
    }

    /**
     * The application, once its start-up task has built the bundle cache.
     */
    public static MCloudRunTime started() throws InterruptedException {
        MCloudRunTime runTime = (MCloudRunTime) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !runTime.getGlobalDataManager().isSynchronizedBundleCompleted(); i++) {
            Thread.sleep(50);
        }
        return runTime;
    }

    /**
     * Writes the demo bundle to a file.
     */
    public static File demoBundle(File file) throws Exception {
        InputStream in = RunTimes.class.getResourceAsStream("demo-bundle.apk");
        OutputStream out = new FileOutputStream(file);
        try {
            IOUtils.dumpStream(in, out);
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
