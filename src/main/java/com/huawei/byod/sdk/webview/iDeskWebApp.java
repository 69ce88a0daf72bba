/*
 * A process-wide singleton that implements IWebApp by forwarding to the SDK's WebApp, WebApp2 and
 * web view classes. When VpnApiService reports that SSO is set, the iOpenUrl variants first block
 * the caller while polling for SSO cookies, then open the URL. init installs the proxy exception
 * address lists, and the HW variants open through WebApp2 without waiting for cookies.
 * ssologinsleep can pause the calling thread so that a stored login time is at least ten seconds
 * old.
 */
package com.huawei.byod.sdk.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.tracker.Tracker;
import com.huawei.anyoffice.sdk.ui.IDeskShareCallback;
import com.huawei.anyoffice.sdk.ui.IDeskWebViewCallback;
import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;
import com.huawei.anyoffice.sdk.web.WebApp;
import com.huawei.anyoffice.web.WebApp2;
import com.huawei.byod.sdk.server.VpnApiService;
import com.huawei.byod.sdk.sso.iDeskSSOUtils;
import com.huawei.byod.util.ClientConfig;
import com.huawei.byod.util.IdeskSDKLog;
import com.huawei.idesk.sdk.webview.IDeskCookie;
import com.huawei.idesk.sdk.webview.IWebApp;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class iDeskWebApp implements IWebApp{

	private String url;
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static iDeskWebApp instance=null;
	private iDeskSSOUtils ideskSSOUtils;
	private Context context;
	/**
	 * Kept between calls. Once a non-empty list has been fetched, later iOpenUrl calls skip
	 * polling entirely.
	 */
	private List<IDeskCookie> iDeskCookies;
	private boolean isSingleSignOn;
	private boolean isDisableScreenShot;
	
	public static iDeskWebApp getInstance(){
		if(instance==null){
			instance = new iDeskWebApp();
		}
		return instance;
		
	}
	
	@Override
	public void iOpenUrl(Context context, String url) {
		this.url = url;
		this.context = context;
		
		if(VpnApiService.hasSetSSO()){
			// Polls every 100 ms and stops after 50 rounds, so it blocks for about 5 seconds at
			// most. It ends earlier as soon as the cookie list is non-empty. Because this runs on
			// the calling thread, calling it from the UI thread freezes the UI during that time.
			int count = 0;
			ideskSSOUtils = new iDeskSSOUtils();
			while(iDeskCookies ==null||iDeskCookies.size()==0){
				try {
					iDeskCookies = iDeskSSOUtils.getiDeskCookies(); 
					Thread.sleep(100);
					count = count+1;
					if(count>=50){
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}	
		}
		
		// The URL opens whether or not cookies were obtained.
		WebApp.openUrl(context, url);		
	}
	
	@Override
	public void iOpenUrl(Context context, String url,
			boolean isSingleSignOn, boolean isDisableScreenShot) {
		this.url = url;
		this.context = context;
		this.isSingleSignOn = isSingleSignOn;
		this.isDisableScreenShot = isDisableScreenShot;
		
		if(VpnApiService.hasSetSSO()){
			int count = 0;
			ideskSSOUtils = new iDeskSSOUtils();
			while(iDeskCookies ==null||iDeskCookies.size()==0){
				try {
					iDeskCookies = iDeskSSOUtils.getiDeskCookies(); 
					Thread.sleep(100);
					count = count+1;
					if(count>=50){
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}	
		}
		
		WebApp.openUrl(context, url,false,isDisableScreenShot);	
	}
	

	@Override
	public void init(String env){
		{
			//设置例外地址列表
			String allowLogicAddr = "10.*;172.*;*.corp.example; *w3-survey; w3-survey*; *.static3.example";
			SvnWebViewProxy.getInstance().setExceptionAddressList(false, allowLogicAddr);

			//指定特有域名的例外地址列表
			String logic = "www.corp.example;ecs.corp.example;w3m.corp.example;xinsheng.corp.example;appstore.corp.example;cloud.corp.example;club.corp.example;developer.corp.example;easy.corp.example;echannel.corp.example;emui.corp.example;esdk.corp.example;hws.corp.example;hwtrip.corp.example;itravel.corp.example;learning.corp.example;mobile.corp.example;scs.corp.example;sec.corp.example;support.corp.example;terminal.corp.example;uniportal.corp.example;university.corp.example;e.corp.example;pr.corp.example;consumer.corp.example;m.corp.example;hwworks-live.corp.example;hwworks-live-*.corp.example;itravel-new.corp.example;xinsheng-image.corp.example;medcs.corp.example;onebox.corp.example;cd.corp.example;d.corp.example;clouddrive.corp.example;clouddrive-*.corp.example;vportal.corp.example;cbm-wemeeting.corp.example;wemeeting.corp.example;szxrtd*.corp.example;jnbrtd*.corp.example;lhrrtd*.corp.example;bahrtd*.corp.example;mexrtd*.corp.example;mscrtd*.corp.example;brartd*.corp.example;hkgrtd*.corp.example;yyzrtd*.corp.example;wx.partner.example;badge.corp.example;web-test.corp.example;consumer.corp.example;imss-video.corp.example";
			// Only the exact value "test_svn" swaps in the short test list. Any other env,
			// including null, keeps the full list.
			if ("test_svn".equals(env)) {
			    //测试用地址
			    logic = "hwworks-live-*.corp.example;w3m-beta.corp.example";
			}
			SvnWebViewProxy.getInstance().setExceptionAddressList(true, logic);
		}
		
		//让报表可以获取用户信息
		Tracker.shouldGetUserInfo(true);
	}
	
	@Override
	public void iShowSecurityWarnings(boolean warning) {
		WebApp.showSecurityWarnings(warning);
	}

	@Override
	public void iSetUseCache(boolean isUseCache) {
		// Turning caching off also makes SDKWebview clear both its app cache and its local
		// storage.
		WebApp.setUseCache(isUseCache);
		SDKWebview.shouldClearAppCache(!isUseCache);
		SDKWebview.shouldClearLocalStorage(!isUseCache);
		Log.d("SDK", "isUseCache:" + isUseCache);
		IdeskSDKLog.d("isUseCache:   "+isUseCache);
		
		
	}
	
	
	/*单点登入后，间歇登录
	*@param context
	*/
	public void ssologinsleep(Context context) {
		android.util.Log.e ("~~","context:"+context);
		SharedPreferences preferences = context.getSharedPreferences(ClientConfig.MDMSHAREPREFERENCESUSERNAME,Context.MODE_APPEND);
		boolean isOne = preferences.getBoolean(ClientConfig.SSOLOGINISONE, true);
		if (isOne) {
			String lastLoginDate = preferences.getString(ClientConfig.SSOLOGINDATE, "");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(ClientConfig.SSOLOGINISONE, false);
			editor.commit();
			SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ); 
			// Formatting and then parsing drops the milliseconds, so both times are compared at
			// whole-second precision.
			String currentDate =sdf.format(new Date()); 
			long secondsSinceLogin = 0;
			try {
				Date currentTime = sdf.parse(currentDate);
				android.util.Log.e("~~", "当前的时间："+currentTime+",老的时间:"+lastLoginDate);
				// An empty or malformed stored date throws ParseException, which leaves
				// secondsSinceLogin at 0 so there is no wait.
				Date loginTime = sdf.parse(lastLoginDate);
				secondsSinceLogin = (currentTime.getTime()-loginTime.getTime())/1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Waits only for a gap strictly between 0 and 10 seconds. For example, a gap of 3 s
			// sleeps for 7 s, while 0 or a negative gap (stored time in the future) does not wait.
			if (secondsSinceLogin>0&&secondsSinceLogin<10) {
				try {
					android.util.Log.e ("~~","需要等待"+(10-secondsSinceLogin)+"秒");
					Thread.currentThread().sleep((10-secondsSinceLogin)*1000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	
	
	@Override
	public void iOpenUrlHW(Context context, String url) {
		this.url = url;
		this.context = context;	
		// Opens through WebApp2 with no SSO cookie polling, unlike iOpenUrl.
		WebApp2.openUrl(context, url);
	}

	@Override
	public void iOpenUrlHW(Context context, String url, boolean usememory) {
		this.url = url;
		this.context = context;	
		WebApp2.openUrlHW(context, url,usememory);
		
	}

	@Override
	public void setWebViewCallback(IDeskWebViewCallback webViewCallback) {
		// Set through a static call, so it is not tied to any one view instance.
		SDKWebview2.setWebViewCallback(webViewCallback);
		
	}

	@Override
	public void setIDeskShareCallback(IDeskShareCallback shareCallbacks) {
		WebAppActivity2.setIDeskShareCallback(shareCallbacks);
		
	}
}
