/*
 * Persists RequestBean fields as attributes of record elements and reads them back as a JSONArray.
 * Both methods go through load, which supplies an empty records document when the file is missing.
 * RequestBean.toJsonStr(1) is the reader.
 */
package com.huawei.byod.sdk.webview;

import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 本地上报缓存文件：&lt;records&gt;下每条上报一个&lt;record&gt;，字段为其属性。
 */
public class XMLManage {
	private static final String TAG = "XMLManage";

	/**
	 * 把上报信息追加到文件，文件不存在时新建。
	 */
	public static void writeReportXML(String fileFolder, String fileName, List<RequestBean> beans) {
		try {
			// The folder and name are concatenated directly, so fileName must begin with "/".
			File file = new File(fileFolder + fileName);
			Document doc = load(file);
			Element root = doc.getDocumentElement();
			for (RequestBean bean : beans) {
				Element record = doc.createElement("record");
				// getString stringifies each value, so action_net 0 is stored as "0" and reads
				// back as a string.
				JSONObject fields = bean.toJson();
				for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
					String key = keys.next();
					record.setAttribute(key, fields.getString(key));
				}
				root.appendChild(record);
			}
			// Creates the folder on first write so that the transform can open the file.
			file.getParentFile().mkdirs();
			// The whole document, old records plus new ones, is rewritten over the file.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			Log.e(TAG, "writeReportXML: " + e);
		}
	}

	/**
	 * 读出缓存的全部上报记录，文件不存在或无法读取时为空数组。
	 */
	public static JSONArray readReportXML(String fileFolder, String fileName) {
		JSONArray records = new JSONArray();
		try {
			// getElementsByTagName matches record elements at any depth under the root.
			NodeList nodes = load(new File(fileFolder + fileName)).getDocumentElement().getElementsByTagName("record");
			for (int i = 0; i < nodes.getLength(); i++) {
				NamedNodeMap attributes = nodes.item(i).getAttributes();
				JSONObject record = new JSONObject();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					// Every attribute becomes a string field in the JSON record.
					record.put(attribute.getNodeName(), attribute.getNodeValue());
				}
				records.put(record);
			}
		} catch (Exception e) {
			Log.e(TAG, "readReportXML: " + e);
		}
		return records;
	}

	/**
	 * A missing file yields a new document with an empty records root. An existing file is parsed
	 * as is, and parse errors propagate to the caller's catch.
	 */
	private static Document load(File file) throws Exception {
		if (file.exists()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("records"));
		return doc;
	}
}
