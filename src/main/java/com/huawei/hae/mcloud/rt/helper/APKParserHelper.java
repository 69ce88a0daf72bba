package com.huawei.hae.mcloud.rt.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class APKParserHelper
{
	private static final String TAG = "runtime";
	
    /**
     * 通过反射获取bundle内的资源id
     * @param classLoader
     * @param packageName
     * @param R
     * @param R_id
     * @return
     */
    public int getResourceId(DexClassLoader classLoader,String packageName,String R,String R_id)
    {
    	int id = 0;
        try
        {
        	Class<?> clz = classLoader.loadClass(packageName + ".R$" + R);
            Field filed = clz.getDeclaredField(R_id);
            filed.setAccessible(true);
            id = Integer.valueOf(filed.getInt(null));
        }
        catch (Exception e)
        {
            LogTools.getInstance().e(TAG,"getResourceId have exception: ", e);
        }
        return id;
    }
    
    public static DexClassLoader loadBundleLoader(Context context,String sourcePath){
    	DexClassLoader classLoader = null;
    	try
        {
    		File apkFile = new File(sourcePath);
    		// dexOutPutDir:已经优化过的dex输出目录
    		File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
    		classLoader = new DexClassLoader(apkFile.getAbsolutePath(), dexOutputDir.getAbsolutePath(),null, context.getClassLoader());
        }
    	catch (Exception e)
    	{
    		LogTools.getInstance().e(TAG,"loadBundleLoader have an exception:", e);
    	}
    	return classLoader;
    }
    
    public static Resources loadInternalBundleResources(Context mContext,String sourcePath){

        Resources mResources = null;
        try
        {
        	Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetManagerClass.newInstance();
            Method addAssetPathMehtod = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
            addAssetPathMehtod.invoke(assetMag, sourcePath);
            Resources superRes = mContext.getResources();
            Class<? extends Resources> clazzResources = Resources.class;
            Constructor<?> constructor = clazzResources.getConstructor(assetManagerClass, superRes.getDisplayMetrics().getClass(),superRes.getConfiguration().getClass());
            mResources = (Resources)constructor.newInstance(assetMag, superRes.getDisplayMetrics(), superRes.getConfiguration());
        }
        catch (Exception e)
        {
        	LogTools.getInstance().e(TAG,"loadInternalBundleResources have Exception: ", e);
        }
        return mResources;
    }
    
    public static ActivityInfo parseInternalBundleLauncherActivity(String sourcePath){
    	ActivityInfo launcherInfo = null;
    	try
    	{
    		//通过反射解析得到Package对象
    		Object packageObject = getPackageParserObject(sourcePath);
    		if (packageObject == null) return null;
    		//反射获得Package类
    		Class<?> cls_Package = Class.forName("android.content.pm.PackageParser$Package");
    		
    		Class<?> cls_Activity = Class.forName("android.content.pm.PackageParser$Activity");
    		//获得Component类，来自于Activity
            Class<?> cls_Component = Class.forName("android.content.pm.PackageParser$Component");
            //获得Activity集合
            Field activities = cls_Package.getDeclaredField("activities");
            activities.setAccessible(true);
            
            Object obj_activities = (ArrayList<?>)activities.get(packageObject);
            //获得长度
            Method size = ArrayList.class.getDeclaredMethod("size");
            int act_len = (Integer)size.invoke(obj_activities);
            //遍历集合
            for (int i = 0; i < act_len; i++) {
                Method get = ArrayList.class.getDeclaredMethod("get", int.class);
                Object act_get = get.invoke(obj_activities, i);
                //获得intents
                Field intents = cls_Component.getDeclaredField("intents");
                intents.setAccessible(true);
                Object obj_intent = (ArrayList<?>)intents.get(act_get);
                //获得intent大小
                int len = (Integer)size.invoke(obj_intent);
                for (int j = 0; j < len; j++) {
                    Method get_Intent = ArrayList.class.getDeclaredMethod("get", int.class);
                    Object get_intentFilter = get_Intent.invoke(obj_intent, j);
                    IntentFilter filter = (IntentFilter)get_intentFilter;
                    for (int k = 0; k < filter.countCategories(); k++) {
                        String temp = filter.getCategory(k);
                        if ("android.intent.category.LAUNCHER".equals(temp)) {
                            Field f = cls_Activity.getDeclaredField("info");
                            f.setAccessible(true);
                            ActivityInfo info = (ActivityInfo)f.get(act_get);
                            launcherInfo = info;
                            return launcherInfo;
                        }
                    }
                    for (int k = 0; k < filter.countActions(); k++) {
                        String temp = filter.getAction(k);
                        if ("android.intent.action.MAIN".equals(temp) && launcherInfo == null) {
                            Field f = cls_Activity.getDeclaredField("info");
                            f.setAccessible(true);
                            ActivityInfo info = (ActivityInfo)f.get(act_get);
                            launcherInfo = info;
                        }
                    }
                }
            }
    	}
    	catch (Exception e)
        {
            LogTools.getInstance().e(TAG,"parseInternalBundleLauncherActivity have Exception: ", e);
        }
    	return launcherInfo;
    }
    
    public static PackageInfo parseAndroidManifestXML(String sourcePath) throws XmlPullParserException, FileNotFoundException, IOException{
    	PackageInfo packageInfo = new PackageInfo();
    	File manifestFile =new File(sourcePath);
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        
        XmlPullParser xpp = factory.newPullParser(); 
    	FileInputStream xml_stream = null;
        try
        {
            xml_stream = new FileInputStream(sourcePath);
            xpp.setInput(xml_stream, "utf-8");
            int eventType = xpp.getEventType();
            ApplicationInfo applicationInfo = new ApplicationInfo();
            Bundle bundle = new Bundle();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                	//解析节点属性
                	parseManifestAttribute(xpp,packageInfo,applicationInfo,bundle);
                }
                eventType = xpp.next();
            }
            applicationInfo.metaData = bundle;
            packageInfo.applicationInfo = applicationInfo;
        }
        catch (Exception e)
        {
            LogTools.getInstance().e(TAG, "parseAndroidManifestXML have an exception: ", e);
            packageInfo = null;
        }
        finally
        {
            if (xml_stream != null)
            {
                xml_stream.close();
            }
            //删除AndroidManifest文件
            manifestFile.delete();
        }
        return packageInfo;
    }
    /**
     * 屏蔽或恢复bundle图标在桌面的显示
     *
     * @param application
     * @param bundleName
     * @param disableState
     */
    public static void disableBundleIconFromLauncher(MCloudRunTime application,String bundleName, boolean disableState)
    {
        try
        {
            PackageManager pkgMag;
            Context bundleContext = application.getAndroidContext().createPackageContext(bundleName, Context.CONTEXT_IGNORE_SECURITY);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(bundleName);
            pkgMag = bundleContext.getPackageManager();
            List<ResolveInfo> ris = pkgMag.queryIntentActivities(resolveIntent, 0);
            if (ris == null || ris.size() <= 0)
            {
                return;
            }
            ComponentName cn = new ComponentName(ris.get(0).activityInfo.packageName, ris.get(0).activityInfo.name);
            bundleContext.getPackageManager().setComponentEnabledSetting(cn, disableState ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        catch (Exception e)
        {
            LogTools.getInstance().e(TAG, "setBundleStateFromLanucher have Exception: ", e);
        }
    }
    
    private static void parseManifestAttribute(XmlPullParser xpp,PackageInfo packageInfo,ApplicationInfo applicationInfo,Bundle bundle){
    	if ("manifest".equals(xpp.getName())) {
        	//获取节点属性个数
            for (int i = 0; i < xpp.getAttributeCount(); i++) {
            	//获取节点属性名称
            	String attributeName = xpp.getAttributeName(i);
            	if ("package".equals(attributeName)) {
                	String packageName = xpp.getAttributeValue(i);
                	packageInfo.packageName = packageName;
                	applicationInfo.packageName = packageName;
                }else if("versionCode".equals(attributeName)){
                	String versionCode = xpp.getAttributeValue(i);
                	packageInfo.versionCode = Integer.valueOf(versionCode);
                }else if("versionName".equals(attributeName)){
                	String versionName = xpp.getAttributeValue(i);
                	packageInfo.versionName = versionName;
                }
            }
        }else if("meta-data".equals(xpp.getName())){
        	String name = null;
        	String value = null;
        	for(int i=0;i<xpp.getAttributeCount();i++){
        		String attributeName = xpp.getAttributeName(i);
        		if("name".equals(attributeName)){
        			name = xpp.getAttributeValue(i);
        		}else if("value".equals(attributeName)){
        			value = xpp.getAttributeValue(i);
        		}
        	}
        	bundle.putString(name, value);
        }
    }
    
    private static Object getPackageParserObject(String sourcePath){
    	Object packageObject = null;
    	try
        {
    		Class<?> cls_PackageParser = Class.forName("android.content.pm.PackageParser");
            Constructor<?> packageParser_constrotor = cls_PackageParser.getDeclaredConstructor(String.class);
            packageParser_constrotor.setAccessible(true);
            Object packageParser_object = packageParser_constrotor.newInstance(sourcePath);
            File sourceFile = new File(sourcePath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Method method_parcePackage = cls_PackageParser.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
            method_parcePackage.setAccessible(true);
            packageObject = method_parcePackage.invoke(packageParser_object, sourceFile, sourcePath, metrics, 0);
        }
    	catch (Exception e)
    	{
    		LogTools.getInstance().e(TAG,"getPackageParserObject have Exception: ", e);
    	}
    	return packageObject;
    }
    
}
