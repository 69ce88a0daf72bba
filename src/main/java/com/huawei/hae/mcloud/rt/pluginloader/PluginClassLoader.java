/*
 * Dex class loader for one plugin. Its native library lookup first checks folders added after
 * construction, then falls back to the host's native library folder that was given to the parent
 * constructor. toString shows the loader's name in logs.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * 插件的类加载器，可在创建后追加 so 库目录
 */
public class PluginClassLoader extends DexClassLoader {

    private final String mName;

    private final List<String> mLibPaths = new ArrayList<String>();

    /**
     * @param context 宿主 context
     * @param name 加载器的名字（日志中显示）
     */
    public PluginClassLoader(Context context, String name, String dexPath, String optimizedDirectory,
            ClassLoader parent) {
        super(dexPath, optimizedDirectory, context.getApplicationInfo().nativeLibraryDir, parent);
        mName = name;
    }

    public void addLibPath(String libPath) {
        mLibPaths.add(libPath);
    }

    @Override
    public String findLibrary(String name) {
        for (String libPath : mLibPaths) {
            // Checks the added folders in the order they were added, using the platform file name
            // (on Android "foo" becomes "libfoo.so"). The first existing file wins; otherwise
            // DexClassLoader's own search applies.
            File lib = new File(libPath, System.mapLibraryName(name));
            if (lib.isFile()) {
                return lib.getAbsolutePath();
            }
        }
        return super.findLibrary(name);
    }

    @Override
    public String toString() {
        return "PluginClassLoader[" + mName + "]";
    }
}
