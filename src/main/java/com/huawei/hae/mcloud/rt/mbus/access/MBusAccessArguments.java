/*
 * Parcelable carrier for one bus call: bundle name, method name, arguments, optional parameter
 * types and the result. writeToParcel and readFromParcel must keep the same field order: bundle
 * name, method, args, result, classes. The bundle name is read first so that it can choose the
 * class loader for the remaining values.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;

import java.util.Arrays;

public class MBusAccessArguments implements Parcelable {
    public String bundleName;
    public String method;
    public Object[] args;
    public Object result;
    public Class[] classes;

    public MBusAccessArguments() {
    }

    /**
     * With no parameter types, the method lookup on the receiving side matches by name only.
     */
    public MBusAccessArguments(String bundleName, String method, Object... args) {
        this.bundleName = bundleName;
        this.method = method;
        this.args = args;
    }

    public MBusAccessArguments(String bundleName, String method, Class[] classes, Object... args) {
        this.bundleName = bundleName;
        this.method = method;
        this.classes = classes;
        this.args = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bundleName);
        dest.writeString(method);
        dest.writeArray(args);
        dest.writeValue(result);
        dest.writeArray(classes);
    }

    public MBusAccessArguments(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        ClassLoader loader = getClass().getClassLoader();
        this.bundleName = source.readString();
        this.method = source.readString();

        // When the bundle name matches a registered plugin alias, that plugin's dex class loader
        // is used so its argument classes can be rebuilt; otherwise this class's own loader is
        // used.
        ApkPluginManager.BundleInfo bundle = ApkPluginManager.getInstance().getBundleFromAliasName(bundleName);
        if (bundle != null) {
            loader = bundle.dexClassLoader;
        }

        this.args = source.readArray(loader);
        this.result = source.readValue(loader);
        // readArray 返回 Object[]，需复制为 Class[]
        Object[] classArray = source.readArray(loader);
        // readArray gives back Object[], so the elements are copied into a Class[]; Arrays.copyOf
        // throws ArrayStoreException if any element is not a Class.
        this.classes = classArray == null ? null : Arrays.copyOf(classArray, classArray.length, Class[].class);
    }

    public static final Creator<MBusAccessArguments> CREATOR = new Creator<MBusAccessArguments>() {

        @Override
        public MBusAccessArguments createFromParcel(Parcel source) {
            return new MBusAccessArguments(source);
        }

        @Override
        public MBusAccessArguments[] newArray(int size) {
            return new MBusAccessArguments[size];
        }

    };
}
