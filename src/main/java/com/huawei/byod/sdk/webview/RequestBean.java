package com.huawei.byod.sdk.webview;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条上报信息。toJsonStr(dir)生成发给资产登记服务的报文，dir为请求类型：
 * 1 上报访问记录（带上本地report.xml中缓存的记录），2 查询设备状态，3 更新BYOD状态，4 查询应用信息列表。
 */
public class RequestBean {
	/**
	 * Same relative path that RecordUtil passes to XMLManage.writeReportXML.
	 */
	static final String REPORT_FILE = "/report.xml";

	/**
	 * Used only when toJsonStr is called with dir 1, to find the cache folder.
	 */
	private final Context context;
	private String user_code;
	private String machine;
	private String machine_version;
	private String ip_address;
	private String machine_type;
	private String app_name;
	private String action_time;
	private String finish_time;
	private int action_net;
	private String url;

	public RequestBean(Context context) {
		this.context = context;
	}

	/**
	 * For dir 2 the output is the set fields plus "dir":2. For dir 1 it also carries a "records"
	 * array, read from the cache file at call time and therefore empty if the file is missing or
	 * unreadable.
	 */
	public String toJsonStr(int dir) throws JSONException {
		JSONObject json = toJson();
		json.put("dir", dir);
		if (dir == 1) {
			// The application context's files dir is the same folder RecordUtil initialises the
			// cache in.
			String fileFolder = context.getApplicationContext().getFilesDir().getAbsolutePath();
			json.put("records", XMLManage.readReportXML(fileFolder, REPORT_FILE));
		}
		return json.toString();
	}

	/**
	 * 各字段，未设置的不写。
	 */
	JSONObject toJson() throws JSONException {
		// putOpt drops null values, so unset strings are simply absent. XMLManage reuses this
		// method, so cached records have these keys but no "dir" or "records".
		JSONObject json = new JSONObject();
		json.putOpt("user_code", user_code);
		json.putOpt("machine", machine);
		json.putOpt("machine_version", machine_version);
		json.putOpt("ip_address", ip_address);
		json.putOpt("machine_type", machine_type);
		json.putOpt("app_name", app_name);
		json.putOpt("action_time", action_time);
		json.putOpt("finish_time", finish_time);
		// action_net is always written, with 0 when it was never set.
		json.put("action_net", action_net);
		json.putOpt("url", url);
		return json;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public void setMachine(String machine) {
		this.machine = machine;
	}

	public void setMachine_version(String machine_version) {
		this.machine_version = machine_version;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public void setMachine_type(String machine_type) {
		this.machine_type = machine_type;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setAction_time(String action_time) {
		this.action_time = action_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public void setAction_net(int action_net) {
		this.action_net = action_net;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
