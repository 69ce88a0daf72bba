/*
 * Builds a RequestBean describing the user, device and app, then sends it to a SOAP service on a
 * new background thread. requestToServer turns the bean into JSON with bean.toJsonStr(dir),
 * encrypts it with AESEncryptor, and posts it as the "input" parameter. It decrypts the
 * "registerReturn" value and parses it into a ReponseWebResult. The caller's IByodWebCallBack gets
 * onPrepare first, then onSuccess or onFailed, all on that worker thread. webAppReport also writes
 * the bean to a local report.xml and sends only once that file is large enough; clearRemoteDatas
 * deletes the file again.
 */
package com.huawei.byod.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.byod.sdk.mdm.manage.AESEncryptor;
import com.huawei.byod.sdk.mdm.manage.PublicTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebAppReport {
	/**
	 * Created anew on each webAppReport call and used only there, to read the local IP address.
	 */
	private PublicTools tools;
	private Context context;
	private String TAG = "WebAppReport";
	
	public WebAppReport(Context context){
		this.context = context;
	}
	
	/**
	 * Starts one new thread per call, so overlapping calls can finish in any order. Callbacks run
	 * off the main thread, so a caller that touches views must switch threads itself. callBack
	 * must be non-null, because it is also called from the catch block.
	 */
	private void requestToServer(final int dir,final RequestBean bean,final IByodWebCallBack callBack){
		//子线程发送请求
		new Thread(new Runnable(){
			
			@Override
			public void run() {
					try {
						callBack.onPrepare();
						// The dir code picks the request shape inside toJsonStr: 1 is the usage
						// report, 2 the state query, 3 the state update and 4 the app information
						// list.
						String jsonStr = bean.toJsonStr(dir);
						Log.i("dev1", "dev1--webappreport--jsonStr="+jsonStr);
						System.out.println("dev1-webappreport-jsonStr="+jsonStr);
						Log.d("TAG", "jsonStr=="+jsonStr);
						String NAMESPACE = "http://sercices.hdms.it.example/";
						String method = "register";//服务方法名
						String SOAP_ACTION=NAMESPACE+method;
						String serviceUrl="http://hdms.example:9080/ems/services/HDMSAssetsRegisterImpl";//服务地址
						String resultTag = "registerReturn";//服务返回报文节点名称
						String inputTag = "input";//form 参数名称
						
						SoapObject soapObject = new SoapObject(NAMESPACE,method);
						// The key from getSpesPwd is used both here and when decrypting the reply,
						// so it has to match the one the service uses.
						String encryptedInput = AESEncryptor.encryptAndBase64(AESEncryptor.getSpesPwd(), jsonStr);
						soapObject.addProperty(inputTag, encryptedInput);//添加参数
						
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
						// This flag changes how ksoap2 writes the parameter element, so it must
						// stay in step with what the service expects.
						envelope.dotNet=true;//声明webserver是dotNet开发的；默认为false（java/Axis）
						envelope.setOutputSoapObject(soapObject);
						
						// Timeout in milliseconds: 30*1000 = 30 seconds.
						HttpTransportSE transport = new HttpTransportSE(serviceUrl,30*1000);
						transport.call(SOAP_ACTION, envelope);
						
						// Any exception from the transport, this cast, property lookup, decryption
						// or parsing goes to the catch below and reaches onFailed.
						SoapObject result = (SoapObject) envelope.bodyIn;
						String encryptedResponse = result.getProperty(resultTag).toString();
						String responseStr = AESEncryptor.decryptAndBase64(AESEncryptor.getSpesPwd(), encryptedResponse);
						Log.i("dev1", "dev1--webappreport--reponseStr="+responseStr);
						System.out.println("dev1--webappreport--reponseStr="+responseStr);
						
						// getReponseResult returns the parsed object; the first instance serves
						// only to make that call.
						ReponseWebResult responseResult = new ReponseWebResult();
						responseResult = responseResult.getReponseResult(responseStr);
						callBack.onSuccess(responseResult);
					} catch (Exception e) {
						Log.d("TAG", "e:"+e.toString());
						e.printStackTrace();
						callBack.onFailed(e);
					}
				}
			}).start();
	}
	
	/**
	 * Gathers device details into one bean and hands it to XMLManage.writeReportXML. The bean goes
	 * to the server (dir 1) only when report.xml then measures at least 5120 bytes. Below that
	 * size callBack is never invoked at all, not even onPrepare.
	 */
	public void webAppReport(String webUrl,final IByodWebCallBack callBack){
		RequestBean bean  = new RequestBean(context);
		tools= new PublicTools(context);
		String user_code=PublicTools.getUserName(context);  //获取当前用户名
		// The trailing space is part of the value that is sent.
		String machine="Android ";
		TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		String machine_type="android "+Build.MODEL;   //获取当前机器型号
		String ip_address=tools.getLocalIpAddress();  //获取当前机器的IP地址
		String machine_version="Android "+Build.VERSION.RELEASE; //当前Android版本号
		String app_name=context.getPackageName();
		String action_time = PublicTools.longToString(System.currentTimeMillis());
		String finish_time="2015-12-4 15:20:38";
				
		bean.setUser_code(user_code);
		bean.setMachine(machine);
		bean.setMachine_version(machine_version);
		bean.setIp_address(ip_address);
		bean.setMachine_type(machine_type);
		bean.setApp_name(app_name);
		bean.setAction_time(action_time);
		bean.setFinish_time(finish_time);
		// Always 0 for a usage report; updateByodState carries its state in this same field.
		bean.setAction_net(0);
		bean.setUrl(webUrl);
		
		String fileName = "/report.xml";
		List<RequestBean> beans = new ArrayList<RequestBean>();
		beans.add(bean);
		// clearRemoteDatas must be given this same folder to remove the file written here.
		String fileFolder = context.getApplicationContext().getFilesDir().getAbsolutePath();   //获取文件存储路径
		XMLManage.writeReportXML(fileFolder, fileName, beans);  //将上报信息写入本地XML文件
		long file_size = PublicTools.getFileSize(fileFolder+fileName); //获取本地xml文件的大小
		// 5*1024 = 5120 bytes. For example, a 3000-byte file means no request is sent, while a
		// 5200-byte file sends one.
		if(file_size>=5*1024){
			// Only the newest bean is sent, not the other records in the file.
			requestToServer(1, bean,callBack);
		}
	}
	
	/**
	 * Asks the server for the app information list (dir 4) and only logs the reply through an
	 * internal callback. A null or empty userName returns silently.
	 */
	public void getAppInforList(String userName){
		if(userName == null || "".equals(userName)){
			return;
		}
		RequestBean bean  = new RequestBean(context);
		// Unlike webAppReport, machine_type here carries the OS release, not the device model.
		final String machine_type="android "+Build.VERSION.RELEASE;   //当前Android版本号
		final TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		telephonyManager.getDeviceId();
		
		bean.setUser_code(userName);
		bean.setMachine_type(machine_type);
		
		IByodWebCallBack callBack = new IByodWebCallBack(){
			@Override
			public void onSuccess(ReponseWebResult result) {
				Log.d("dev2", "getResultDesc:"+result.getResultDesc());
				Log.d("dev2", "result:"+result.getMsgcode()+"|"+result.getAction());
				Log.d("dev2", "result_list:"+result.getApendData());
			}
			
			@Override
			public void onPrepare() {

			}
			
			@Override
			public void onFailed(Exception e) {
				Log.d("TAG", "Exception:"+e.toString());
			}
		};
		requestToServer(4, bean,callBack);
	}
	
	/**
	 * Sends the given state in the action_net field (dir 3). It does not wait for the reply; the
	 * outcome is only logged.
	 */
	public void updateByodState(String userName,int state){
		if(userName == null || "".equals(userName)){
			return;
		}
		
		RequestBean bean  = new RequestBean(context);
		final String machine_type="android "+Build.VERSION.RELEASE;   //当前Android版本号
		final String app_packageName = context.getPackageName();
		final TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		telephonyManager.getDeviceId();
		
		bean.setUser_code(userName);
		bean.setMachine_type(machine_type);
		bean.setApp_name(app_packageName);
		bean.setAction_net(state);
		
		IByodWebCallBack callBack = new IByodWebCallBack(){
			@Override
			public void onSuccess(ReponseWebResult result) {
				Log.d("dev2", "msgCode:"+result.getMsgcode());
				Log.d("dev2", "action:"+result.getAction());
			}
			
			@Override
			public void onPrepare() {

			}
			
			@Override
			public void onFailed(Exception e) {
				Log.d("TAG", "Exception:"+e.toString());
			}
		};
		requestToServer(3, bean,callBack);
		
	}
	
	/**
	 * Queries the device state (dir 2) and reports through the caller's callback. For a null or
	 * empty userName it returns without calling callBack.
	 */
	public void queryDeviceState(String userName,final IByodWebCallBack callBack){
		if(userName == null || "".equals(userName)){
			return;
		}
		
		RequestBean bean  = new RequestBean(context);
		final String machine_type="android "+Build.VERSION.RELEASE;   //当前Android版本号
		final String app_packageName = context.getPackageName();
		final TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		telephonyManager.getDeviceId();
		
		bean.setUser_code(userName);
		bean.setMachine_type(machine_type);
		bean.setApp_name(app_packageName);
		
		requestToServer(2, bean,callBack);
	}

	
	//清除数据后删除文件
		public void clearRemoteDatas(String filePath){
			// filePath should have no trailing slash. For example, "a/files" becomes
			// "a/files/report.xml".
			String fileName = "/report.xml";
			File file = new File(filePath + fileName);
			Log.d("dev3", "filepath:"+filePath);
			if (file.exists()) {
				delete(file);
				Log.d("dev3", "file is delete");
			}else{
				Log.d("dev3", "file is not exists");
			}
		}
		/**
		 * Deletes depth-first: a plain file is removed directly, and a directory has each child
		 * deleted before the directory itself. The boolean results of delete() are not checked.
		 */
		private void delete(File file) {
			if (file.isFile()) {
				file.delete();
				return;
			}
	 
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				// listFiles can return null, for example on an I/O error, so null is handled the
				// same as an empty directory.
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}
		}
}
