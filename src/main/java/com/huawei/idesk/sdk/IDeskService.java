/*
 * Exposes static factory methods for files, streams, file viewing, VPN, HTTP, MDM, certificates,
 * web apps and SQLite. It delegates each one to an implementation class found by name at class
 * load. The static initializer creates each implementation by reflection and stores it in its own
 * static field. Each factory method then hands its arguments unchanged to the matching provider
 * and returns the result. A provider whose class cannot be loaded or instantiated stays null. A
 * separate static flag, set by startAcc and unStartAcc, is kept alongside with no link to the
 * providers.
 */
package com.huawei.idesk.sdk;

import android.content.Context;

import com.huawei.idesk.mdm.IDeviceInfo;
import com.huawei.idesk.mdm.IDeviceInfoProvider;
import com.huawei.idesk.mdm.IMDMCheck;
import com.huawei.idesk.mdm.IMDMCheckProvider;
import com.huawei.idesk.mdm.manage.IMDMManager;
import com.huawei.idesk.mdm.manage.IMDMManagerProvider;
import com.huawei.idesk.mdm.manage.ca.ICertAuthUtil;
import com.huawei.idesk.mdm.manage.ca.ICertAuthUtilProvider;
import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.idesk.sdk.fsm.IFileServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewUtil;
import com.huawei.idesk.sdk.fsm.IStreamServiceProvider;
import com.huawei.idesk.sdk.http.IClientConnectionOperator;
import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpServiceProvider;
import com.huawei.idesk.sdk.http.IHttpSocketFactory;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.idesk.sdk.http.IURLStreamHandlerFactory;
import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnServiceProvider;
import com.huawei.idesk.sdk.socket.ISocketServiceProvider;
import com.huawei.idesk.sdk.sqlite.ISqliteDatebase;
import com.huawei.idesk.sdk.sqlite.ISqliteDatebaseProvider;
import com.huawei.idesk.sdk.webview.IWebApp;
import com.huawei.idesk.sdk.webview.IWebAppProvider;

import java.net.URI;

import org.apache.http.conn.scheme.SchemeRegistry;

public abstract class IDeskService {
    public static final String LANGUAGE_ZHT = "zht";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";
    public static final String TEST_SVN = "test_svn";

    /**
     * These fields are declared with null initializers before the static block. Java runs static
     * initializers in textual order, so moving these declarations below the block would reset
     * every provider to null after loading.
     */
    private static IFileServiceProvider fileProvider = null;
    private static IFileViewServiceProvider fileViewProvider = null;
    private static IStreamServiceProvider streamProvider = null;
    private static IVpnServiceProvider vpnProvider = null;
    private static ISocketServiceProvider socketProvider = null;
    private static IHttpServiceProvider iHttpServiceProvider = null;
    private static IMDMCheckProvider mdmCheckProvider = null;
    private static IDeviceInfoProvider deviceInfoProvider = null;
    private static IMDMManagerProvider mdmManagerProvider = null;
    private static ICertAuthUtilProvider certAuthUtilProvider = null;
    private static IWebAppProvider iWebAppProvider = null;
    private static ISqliteDatebaseProvider iSqliteDatebaseProvider = null;
    /**
     * Starts true and changes only through startAcc and unStartAcc; within this class only
     * isStartAcc reads it.
     */
    private static boolean isStartAcc = true;

    static {
        // Each provider loads on its own, so a missing class leaves only that provider null; its
        // methods then throw NullPointerException, and the other providers still work.
        fileProvider = (IFileServiceProvider) newProvider("com.huawei.byod.sdk.fsm.iDeskFileServiceProvider");
        // Each cast runs inside the static initializer. A class that loads but does not implement
        // the expected interface throws ClassCastException and aborts initialization of
        // IDeskService itself, unlike a missing class.
        fileViewProvider = (IFileViewServiceProvider) newProvider("com.huawei.byod.sdk.fsm.FileViewServiceProvider");
        streamProvider = (IStreamServiceProvider) newProvider("com.huawei.byod.sdk.fsm.iDeskStreamServiceProvider");
        vpnProvider = (IVpnServiceProvider) newProvider("com.huawei.byod.sdk.server.VpnServiceProvider");
        socketProvider = (ISocketServiceProvider) newProvider("com.huawei.byod.sdk.socket.iDeskSocketServiceProvider");
        iHttpServiceProvider = (IHttpServiceProvider) newProvider("com.huawei.byod.sdk.http.iDeskHttpServiceProvider");
        mdmCheckProvider = (IMDMCheckProvider) newProvider("com.huawei.byod.sdk.mdm.iDeskMDMCheckProvider");
        deviceInfoProvider = (IDeviceInfoProvider) newProvider("com.huawei.byod.sdk.mdm.iDeskDeviceInfoProvider");
        mdmManagerProvider = (IMDMManagerProvider) newProvider("com.huawei.byod.sdk.mdm.manage.iDeskMDMManagerProvider");
        certAuthUtilProvider = (ICertAuthUtilProvider) newProvider("com.huawei.byod.sdk.mdm.ca.iDeskCertAuthUtilProvider");
        iWebAppProvider = (IWebAppProvider) newProvider("com.huawei.byod.sdk.webview.iDeskWebAppProvider");
        iSqliteDatebaseProvider = (ISqliteDatebaseProvider) newProvider("com.huawei.byod.sdk.sqlite.iDeskSqliteDatebaseProvider");
    }

    /**
     * Needs a public no-argument constructor on the named class. A missing class, an abstract
     * class or an inaccessible constructor prints a stack trace and returns null. An exception
     * thrown by the constructor itself is not caught here.
     */
    private static Object newProvider(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All four file overloads forward to the one file provider, so they all work or all fail
     * depending on whether that class loaded.
     */
    public static IFile iDeskFile(String pathname) {
        return fileProvider.iDeskFile(pathname);
    }

    public static IFile iDeskFile(String parent, String child) {
        return fileProvider.iDeskFile(parent, child);
    }

    public static IFile iDeskFile(IFile parent, String child) {
        return fileProvider.iDeskFile(parent, child);
    }

    public static IFile iDeskFile(URI uri) {
        return fileProvider.iDeskFile(uri);
    }

    /**
     * streamProvider loads on its own, so only its own class missing leaves these stream methods
     * throwing.
     */
    public static IFileInputStream iDeskInputStream(String path) {
        return streamProvider.getiDeskInputStream(path);
    }

    public static IFileInputStream iDeskInputStream(IFile file) {
        return streamProvider.getiDeskInputStream(file);
    }

    /**
     * Overloads without the append flag pass none to the provider, leaving the write mode to the
     * provider.
     */
    public static IFileOutputStream iDeskOutputStream(String path) {
        return streamProvider.getiDeskOutputStream(path);
    }

    public static IFileOutputStream iDeskOutputStream(String path, boolean append) {
        return streamProvider.getiDeskOutputStream(path, append);
    }

    public static IFileOutputStream iDeskOutputStream(IFile file) {
        return streamProvider.getiDeskOutputStream(file);
    }

    public static IFileOutputStream iDeskOutputStream(IFile file, boolean append) {
        return streamProvider.getiDeskOutputStream(file, append);
    }

    /**
     * Uses a provider separate from the file and stream ones, so file viewing can be missing while
     * file access still works.
     */
    public static IFileViewUtil iDeskFileViewUtil() {
        return fileViewProvider.getiDeskFileViewUtil();
    }

    /**
     * The Context is passed straight through; the VPN provider receives nothing else from this
     * class.
     */
    public static IVpnApiService iDeskVpnApi(Context context) {
        return vpnProvider.getiDeskVpnApi(context);
    }

    /**
     * Only clears the flag; no provider is contacted or reloaded.
     */
    public static void unStartAcc() {
        isStartAcc = false;
    }

    public static void startAcc() {
        isStartAcc = true;
    }

    public static boolean isStartAcc() {
        return isStartAcc;
    }

    /**
     * The five HTTP methods share one provider; the SchemeRegistry passes through unchanged to
     * build the connection operator.
     */
    public static IClientConnectionOperator createIClientConnectionOperator(SchemeRegistry schreg) {
        return iHttpServiceProvider.createIClientConnectionOperator(schreg);
    }

    public static IURLStreamHandlerFactory createIURLStreamHandlerFactory() {
        return iHttpServiceProvider.createIURLStreamHandlerFactory();
    }

    public static IResponseData createIResponseData() {
        return iHttpServiceProvider.createIResponseData();
    }

    public static IHttpApi createIHttpApi() {
        return iHttpServiceProvider.createIHttpApi();
    }

    public static IHttpSocketFactory createIHttpSocketFactory() {
        return iHttpServiceProvider.createIHttpSocketFactory();
    }

    /**
     * The three MDM-related methods use three separate providers, so the check, device info and
     * manager can each be missing on their own; only the device info and manager calls take a
     * Context.
     */
    public static IMDMCheck iDeskMDMCheck() {
        return mdmCheckProvider.iDeskMDMCheck();
    }

    public static IDeviceInfo iDeskDeviceInfo(Context context) {
        return deviceInfoProvider.iDeskDeviceInfo(context);
    }

    public static IMDMManager iDeskMDMManager(Context context) {
        return mdmManagerProvider.iDeskMDMManager(context);
    }

    /**
     * Certificate authentication has its own provider and is called with no arguments.
     */
    public static ICertAuthUtil iDeskCertAuthUtil() {
        return certAuthUtilProvider.iDeskCertAuthUtil();
    }

    /**
     * Exposed as getIWebApp but calls iDeskIWebApp on the provider, passing the Context through.
     */
    public static IWebApp getIWebApp(Context context) {
        return iWebAppProvider.iDeskIWebApp(context);
    }

    /**
     * Passes the Context unchanged; the database object comes from the provider, and this class
     * keeps no reference to it.
     */
    public static ISqliteDatebase iDeskSqliteDatebase(Context context) {
        return iSqliteDatebaseProvider.iSqliteDatebase(context);
    }
}
