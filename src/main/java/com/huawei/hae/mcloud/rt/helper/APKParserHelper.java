/*
 * Inspects bundle APKs and manifests for the runtime without installing them. Code and resources
 * are loaded through a DexClassLoader and a reflectively built AssetManager, the launcher activity
 * is found by walking the hidden PackageParser result, and an extracted text manifest is read with
 * XmlPullParser into a PackageInfo whose metaData holds the meta-data entries. Another helper
 * hides or restores an installed bundle's launcher icon. Most methods log failures and return
 * null, 0 or nothing instead of throwing; getResourceId is the only instance method.
 */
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
     * @param resourceType
     * @param resourceName
     * @return
     */
    public int getResourceId(DexClassLoader classLoader,String packageName,String resourceType,String resourceName)
    {
    	// Stays 0 on any failure, such as a missing R class or field; e.g. packageName com.demo,
    	// type layout, name main reads the static field main of com.demo.R$layout, hence
    	// getInt(null).
    	int id = 0;
        try
        {
        	Class<?> resourceClass = classLoader.loadClass(packageName + ".R$" + resourceType);
            Field field = resourceClass.getDeclaredField(resourceName);
            field.setAccessible(true);
            id = Integer.valueOf(field.getInt(null));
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
    		// No native library path is given; with the host loader as parent, parent-first
    		// delegation makes a class present in both host and bundle resolve to the host's copy.
    		classLoader = new DexClassLoader(apkFile.getAbsolutePath(), dexOutputDir.getAbsolutePath(),null, context.getClassLoader());
        }
    	catch (Exception e)
    	{
    		LogTools.getInstance().e(TAG,"loadBundleLoader have an exception:", e);
    	}
    	return classLoader;
    }
    
    public static Resources loadInternalBundleResources(Context context,String sourcePath){

        Resources resources = null;
        try
        {
        	// The AssetManager constructor and addAssetPath are hidden from the SDK, hence
        	// reflection; adding the APK path exposes its resources to this AssetManager.
        	Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.newInstance();
            Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
            addAssetPathMethod.invoke(assetManager, sourcePath);
            Resources superRes = context.getResources();
            // Built with the host's display metrics and configuration, so bundle resources resolve
            // for the same density and locale as the host.
            Constructor<?> constructor = Resources.class.getConstructor(assetManagerClass, superRes.getDisplayMetrics().getClass(),superRes.getConfiguration().getClass());
            resources = (Resources)constructor.newInstance(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        }
        catch (Exception e)
        {
        	LogTools.getInstance().e(TAG,"loadInternalBundleResources have Exception: ", e);
        }
        return resources;
    }
    
    public static ActivityInfo parseInternalBundleLauncherActivity(String sourcePath){
    	ActivityInfo launcherInfo = null;
    	try
    	{
    		//通过反射解析得到Package对象
    		Object packageObject = getPackageParserObject(sourcePath);
    		// A failed parse returns null at once instead of reaching the reflective walk below.
    		if (packageObject == null) return null;
    		//反射获得Package类
    		Class<?> packageClass = Class.forName("android.content.pm.PackageParser$Package");
    		
    		Class<?> activityClass = Class.forName("android.content.pm.PackageParser$Activity");
    		//获得Component类，来自于Activity
            Class<?> componentClass = Class.forName("android.content.pm.PackageParser$Component");
            //获得Activity集合
            Field activitiesField = packageClass.getDeclaredField("activities");
            activitiesField.setAccessible(true);
            
            Object activityList = activitiesField.get(packageObject);
            //获得长度
            Method sizeMethod = ArrayList.class.getDeclaredMethod("size");
            // size and get are ArrayList methods invoked reflectively, so the lists must be
            // ArrayList instances; anything else throws into the catch, which returns whatever was
            // found so far.
            int activityCount = (Integer)sizeMethod.invoke(activityList);
            //遍历集合
            for (int i = 0; i < activityCount; i++) {
                Method getMethod = ArrayList.class.getDeclaredMethod("get", int.class);
                Object activity = getMethod.invoke(activityList, i);
                //获得intents
                Field intentsField = componentClass.getDeclaredField("intents");
                intentsField.setAccessible(true);
                Object intentList = intentsField.get(activity);
                //获得intent大小
                int intentCount = (Integer)sizeMethod.invoke(intentList);
                for (int j = 0; j < intentCount; j++) {
                    IntentFilter filter = (IntentFilter)getMethod.invoke(intentList, j);
                    for (int k = 0; k < filter.countCategories(); k++) {
                        String category = filter.getCategory(k);
                        // A LAUNCHER category wins outright: the first activity carrying it is
                        // returned immediately.
                        if ("android.intent.category.LAUNCHER".equals(category)) {
                            Field infoField = activityClass.getDeclaredField("info");
                            infoField.setAccessible(true);
                            launcherInfo = (ActivityInfo)infoField.get(activity);
                            return launcherInfo;
                        }
                    }
                    for (int k = 0; k < filter.countActions(); k++) {
                        String action = filter.getAction(k);
                        // MAIN without LAUNCHER is only a fallback, and the null check keeps the
                        // first one found. Example: A has only MAIN, B has MAIN and LAUNCHER, so B
                        // is returned; without B, A is.
                        if ("android.intent.action.MAIN".equals(action) && launcherInfo == null) {
                            Field infoField = activityClass.getDeclaredField("info");
                            infoField.setAccessible(true);
                            launcherInfo = (ActivityInfo)infoField.get(activity);
                        }
                    }
                }
            }
    	}
    	catch (Exception e)
        {
            LogTools.getInstance().e(TAG,"parseInternalBundleLauncherActivity have Exception: ", e);
        }
    	// null when no activity declares MAIN or LAUNCHER, or when reflection fails.
    	return launcherInfo;
    }
    
    /**
     * Reads an already extracted text manifest as UTF-8 and deletes it afterwards whether parsing
     * succeeds or not; parse errors give null, while failures creating the parser or closing the
     * stream are thrown.
     */
    public static PackageInfo parseAndroidManifestXML(String sourcePath) throws XmlPullParserException, FileNotFoundException, IOException{
    	PackageInfo packageInfo = new PackageInfo();
    	File manifestFile =new File(sourcePath);
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getAttributeName return local names, so android:versionCode is
        // seen as versionCode, the form parseManifestAttribute matches.
        factory.setNamespaceAware(true);
        
        XmlPullParser parser = factory.newPullParser(); 
    	FileInputStream manifestStream = null;
        try
        {
            manifestStream = new FileInputStream(sourcePath);
            parser.setInput(manifestStream, "utf-8");
            int eventType = parser.getEventType();
            ApplicationInfo applicationInfo = new ApplicationInfo();
            Bundle bundle = new Bundle();
            // Only START_TAG events are examined; parseManifestAttribute fills packageInfo,
            // applicationInfo and bundle in place.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                	//解析节点属性
                	parseManifestAttribute(parser,packageInfo,applicationInfo,bundle);
                }
                eventType = parser.next();
            }
            applicationInfo.metaData = bundle;
            packageInfo.applicationInfo = applicationInfo;
        }
        catch (Exception e)
        {
            LogTools.getInstance().e(TAG, "parseAndroidManifestXML have an exception: ", e);
            // Any failure, including a non-numeric versionCode, discards the partial result.
            packageInfo = null;
        }
        finally
        {
            if (manifestStream != null)
            {
                manifestStream.close();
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
            PackageManager packageManager;
            // CONTEXT_IGNORE_SECURITY allows a context for another package; an unknown name throws
            // NameNotFoundException, which is logged.
            Context bundleContext = application.getAndroidContext().createPackageContext(bundleName, Context.CONTEXT_IGNORE_SECURITY);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(bundleName);
            packageManager = bundleContext.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolveIntent, 0);
            // With no MAIN plus LAUNCHER activity in the package the method returns without
            // changing anything.
            if (resolveInfos == null || resolveInfos.size() <= 0)
            {
                return;
            }
            // Only the first matching activity is toggled; other launcher entries stay as they
            // are.
            ComponentName launcher = new ComponentName(resolveInfos.get(0).activityInfo.packageName, resolveInfos.get(0).activityInfo.name);
            // disableState true hides the icon, false restores it; DONT_KILL_APP keeps the
            // bundle's process alive during the change.
            bundleContext.getPackageManager().setComponentEnabledSetting(launcher, disableState ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        catch (Exception e)
        {
            LogTools.getInstance().e(TAG, "setBundleStateFromLanucher have Exception: ", e);
        }
    }
    
    private static void parseManifestAttribute(XmlPullParser parser,PackageInfo packageInfo,ApplicationInfo applicationInfo,Bundle bundle){
    	// Attributes are matched by local name; tags other than manifest and meta-data are
    	// ignored.
    	if ("manifest".equals(parser.getName())) {
        	//获取节点属性个数
            for (int i = 0; i < parser.getAttributeCount(); i++) {
            	//获取节点属性名称
            	String attributeName = parser.getAttributeName(i);
            	if ("package".equals(attributeName)) {
                	String packageName = parser.getAttributeValue(i);
                	packageInfo.packageName = packageName;
                	applicationInfo.packageName = packageName;
                }else if("versionCode".equals(attributeName)){
                	String versionCode = parser.getAttributeValue(i);
                	// A non-numeric value throws NumberFormatException, which
                	// parseAndroidManifestXML turns into a null result.
                	packageInfo.versionCode = Integer.valueOf(versionCode);
                }else if("versionName".equals(attributeName)){
                	String versionName = parser.getAttributeValue(i);
                	packageInfo.versionName = versionName;
                }
            }
        }else if("meta-data".equals(parser.getName())){
        	// Any meta-data tag is collected wherever it sits, since only the tag name is checked;
        	// a later entry with the same name overwrites an earlier one, and a missing value
        	// stores null.
        	String name = null;
        	String value = null;
        	for(int i=0;i<parser.getAttributeCount();i++){
        		String attributeName = parser.getAttributeName(i);
        		if("name".equals(attributeName)){
        			name = parser.getAttributeValue(i);
        		}else if("value".equals(attributeName)){
        			value = parser.getAttributeValue(i);
        		}
        	}
        	bundle.putString(name, value);
        }
    }
    
    private static Object getPackageParserObject(String sourcePath){
    	Object packageObject = null;
    	try
        {
    		Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            // Relies on the hidden one-String constructor and four-argument parsePackage; a
            // platform without these exact signatures throws NoSuchMethodException, logged, with
            // null returned.
            Constructor<?> packageParserConstructor = packageParserClass.getDeclaredConstructor(String.class);
            packageParserConstructor.setAccessible(true);
            Object packageParser = packageParserConstructor.newInstance(sourcePath);
            File sourceFile = new File(sourcePath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
            parsePackageMethod.setAccessible(true);
            // Flags 0 asks for no extra options; the returned PackageParser$Package is what
            // parseInternalBundleLauncherActivity walks.
            packageObject = parsePackageMethod.invoke(packageParser, sourceFile, sourcePath, metrics, 0);
        }
    	catch (Exception e)
    	{
    		LogTools.getInstance().e(TAG,"getPackageParserObject have Exception: ", e);
    	}
    	return packageObject;
    }
    
}
