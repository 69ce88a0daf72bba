/*
 * Checks that PluginContainerService, given an intent naming a registered plug-in package and a
 * service class, runs that plain service's start once and answers START_STICKY. The plug-in is
 * registered by hand with ApkPluginManager, using a class loader whose parent is the test's own,
 * so CountingService can be loaded by name.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginContainerServiceTest {

    /** A plug-in's plain service that keeps the default start command handling. */
    public static class CountingService extends Service {
        /**
         * Static so the test can read the count from the instance the container creates.
         */
        static int starts;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            starts++;
        }
    }

    @Test
    public void aPlainPluginServiceRunsOncePerStart() {
        Application app = RuntimeEnvironment.getApplication();
        ApkPluginManager.BundleInfo info = new ApkPluginManager.BundleInfo();
        info.packageName = "plugin.counting";
        info.dexClassLoader = new PluginClassLoader(app, "counting", "", null, getClass().getClassLoader());
        info.app = app;
        ApkPluginManager.getInstance().addBundleInfo(info);
        Intent intent = new Intent().putExtra("extra_package", info.packageName)
                .putExtra("extra_class", CountingService.class.getName()).putExtra("plugin_intent", new Intent());

        // The intent is given both to buildService and to onStartCommand, which the test calls
        // itself with start id 1.
        int result = Robolectric.buildService(PluginContainerService.class, intent).create().get()
                .onStartCommand(intent, 0, 1);

        assertEquals(1, CountingService.starts);
        assertEquals(Service.START_STICKY, result);
    }
}
