/*
 * Forwards a fragment's lifecycle by tag from a host-side fragment to a plugin service, so a
 * fragment living in one package can be driven from another. Each instance built with a Context
 * registers itself in a static tag-keyed map, and parceling carries only the package name and tag.
 * The caller shows the InternalFragment from getFragment. Each of its lifecycle overrides packs
 * the method name and arguments into MBusAccessArguments and hands them to the IPluginService
 * found for the package name. executeFragmentLifeCycleF is the counterpart that applies such a
 * call to mFragment by reflection, and applyFragment must have filled mFragment first.
 */
package com.huawei.hae.mcloud.rt.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessArguments;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 远端 MCloudFragment ，类似 MCloudFragment
 * 只能传递可序列化对象，此对象被反序列化之后变成原来对象的副本
 */
public abstract class MCloudRemoteFragment implements Parcelable {

    //按 tag 索引的实例集合
    public static Map<String, MCloudRemoteFragment> mCloudRemoteViewMap = Collections.synchronizedMap(new HashMap<String, MCloudRemoteFragment>());

    /**
     * Set only by the context constructor; copies read from a Parcel leave it null.
     */
    protected Context mContext;

    /**
     * These two strings are the whole parceled state; writeToParcel and the Parcel constructor
     * must keep them in the same order, package name first.
     */
    private String mPackageName;
    private String mFragmentTag;

    /**
     * Built lazily by getFragment, so every call on one instance returns the same fragment.
     */
    private InternalFragment mInternalFragment;

    /**
     * Null until applyFragment runs; executeFragmentLifeCycleF and the local fallback in
     * onCreateView both call methods on it.
     */
    public Fragment mFragment;

    abstract public Fragment onApplyFragment();

    /**
     * Registering replaces any earlier instance stored under the same tag and makes this one
     * reachable through get.
     */
    public MCloudRemoteFragment(Context context, String fragmentTag) {
        mContext = context;
        mFragmentTag = fragmentTag;
        mPackageName = context.getPackageName();
        mCloudRemoteViewMap.put(mFragmentTag, this);
    }

    /**
     * Returns null when no instance registered the tag in this process's map.
     */
    public static MCloudRemoteFragment get(String fragmentTag) {
        return mCloudRemoteViewMap.get(fragmentTag);
    }


    //Parcelable 实现

    protected MCloudRemoteFragment(Parcel in) {
        // This constructor does not register in the map, so a copy read from a Parcel is not
        // returned by get.
        mPackageName = in.readString();
        mFragmentTag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mFragmentTag);
    }

    public static final Creator<MCloudRemoteFragment> CREATOR = new Creator<MCloudRemoteFragment>() {
        @Override
        public MCloudRemoteFragment createFromParcel(Parcel in) {
            // The class is abstract, so the copy is an anonymous subclass whose onApplyFragment
            // yields null; applyFragment on a copy leaves mFragment null.
            return new MCloudRemoteFragment(in) {
                @Override
                public Fragment onApplyFragment() {
                    return null;
                }
            };
        }

        @Override
        public MCloudRemoteFragment[] newArray(int size) {
            return new MCloudRemoteFragment[size];
        }
    };

    /**
     * 子类需要在 onApplyFragment 中实现所需要的View
     */
    public void applyFragment() {
        // Must run before any forwarded lifecycle call reaches executeFragmentLifeCycleF on this
        // instance.
        mFragment = onApplyFragment();
    }

    /**
     * 使用者获取的 fragment
     * @return InternalFragment
     */
    public Fragment getFragment() {
        if (mInternalFragment == null) {
            mInternalFragment = new InternalFragment();
        }
        return mInternalFragment;
    }

    /**
     * 按方法名在 mFragment 上反射调用对应的生命周期方法（只调用一次）
     *
     * @param arguments MBusAccessArguments
     */
    public void executeFragmentLifeCycleF(MBusAccessArguments arguments) {
        // getDeclaredMethods lists only methods declared by the runtime class of mFragment, not
        // inherited ones, so a name that class does not override is skipped silently: a fragment
        // overriding onResume but not onStart ignores a forwarded onStart. Matching is by name
        // alone, and the first match triggers one invoke with the given args.
        Method[] methods = mFragment.getClass().getDeclaredMethods();
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(arguments.method)) {
                    ReflectUtils.invoke(mFragment, arguments.method, arguments.args);
                    return;
                }
            }
        }
    }


    /**
     * Non-static inner fragment that reads the outer mPackageName, mFragmentTag and mFragment; the
     * annotation silences the lint rule asking fragments to be public static with a no-argument
     * constructor.
     */
    @SuppressLint("ValidFragment")
    class InternalFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Each override runs the framework implementation first, then forwards the same name
            // and arguments through callRemoteFragment.
            callRemoteFragment("onCreate", new Object[]{savedInstanceState});

        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            callRemoteFragment("onActivityCreated", new Object[]{savedInstanceState});

        }

        @Override
        public void onStart() {
            super.onStart();
            callRemoteFragment("onStart", new Object[]{});
        }

        @Override
        public void onResume() {
            super.onResume();
            callRemoteFragment("onResume", new Object[]{});
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The int codes are autoboxed into the argument array.
            callRemoteFragment("onActivityResult", new Object[]{requestCode, resultCode, data});
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The Activity is not forwarded; the remote side gets an empty argument array.
            callRemoteFragment("onAttach", new Object[]{});
        }

        @Override
        public void onDetach() {
            super.onDetach();
            callRemoteFragment("onDetach", new Object[]{});
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            callRemoteFragment("onDestroy", new Object[]{});
        }

        @Override
        public void onPause() {
            super.onPause();
            callRemoteFragment("onPause", new Object[]{});
        }

        @Override
        public void onStop() {
            super.onStop();
            callRemoteFragment("onStop", new Object[]{});
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            callRemoteFragment("onLowMemory", new Object[]{});
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            callRemoteFragment("onDestroyView", new Object[]{});
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            callRemoteFragment("onSaveInstanceState", new Object[]{outState});
        }

        @Override
        public void onViewStateRestored(Bundle outState) {
            super.onViewStateRestored(outState);
            callRemoteFragment("onViewStateRestored", new Object[]{outState});
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            callRemoteFragment("onConfigurationChanged", new Object[]{newConfig});
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // The remote onCreateView is expected to leave an Object[] in result. Index 0 holds
            // the MCloudRemoteView, and index 1 holds a Boolean saying whether the view belongs in
            // container, where the fragment manager adds the returned view.
            IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mPackageName);
            View view;
            try {
                MBusAccessArguments accessArguments = new MBusAccessArguments();
                accessArguments.bundleName = mFragmentTag;
                accessArguments.method = "onCreateView";
                accessArguments.args = new Object[]{savedInstanceState};
                // The answer is read from accessArguments.result right after this call returns, so
                // the service must fill it synchronously.
                iPluginService.executeFragmentLifeCycleF(accessArguments);
                //接下来就是取回处理结果
                Object[] results = (Object[]) accessArguments.result;
                MCloudRemoteView remoteView = ((MCloudRemoteView) results[0]);
                // Only index 0 is read; its getView receives this fragment's host Activity, which
                // is attached by the time onCreateView runs.
                view = remoteView.getView(mInternalFragment.getActivity());
            }catch (Exception e){
                // Any failure falls back to mFragment.onCreateView locally. This covers a null
                // service and a result of the wrong shape.
                e.printStackTrace();
                view = mFragment.onCreateView(inflater, container, savedInstanceState);
            }
            return view;
        }
    }

    /**
     * A null service or a failing call throws inside the try and is only printed, so that
     * lifecycle event is dropped while the host fragment carries on.
     */
    private void callRemoteFragment(String method, Object[] args) {
        IPluginService iPluginService = ApkPluginManager.getInstance().getPluginService(mPackageName);

        try {
            MBusAccessArguments accessArguments = new MBusAccessArguments();
            accessArguments.bundleName = mFragmentTag;
            accessArguments.method = method;
            accessArguments.args = args;
            iPluginService.executeFragmentLifeCycleF(accessArguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
