/*
 * Converts JSON text into nested Java maps and lists using org.json. parseJson walks an object's
 * keys and recurses: values whose text parses as an object become LinkedHashMaps through
 * parseJson, and values whose text parses as an array become lists of maps through parseJsonArray.
 * Other values are stored exactly as org.json returns them. Neither parse method throws; each
 * returns a status string (successValue, errorValue, invalidJsonMessage or parseErrorMessage). The
 * two type checks work by trying to build the org.json type and catching the failure.
 */
package com.mt.util.net.net;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.nine.pic.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * json解析器。
 * 
 */
public class JsonParser {

	String logTag = "json";

	/**
	 * 操作成功
	 */
	public final String successValue = "success";

	/**
	 * 如果解析错误 将返回该值
	 */
	public final String parseErrorMessage = BaseApplication.getApplication().getString(R.string.data_parsing_errors);

	/**
	 * 操作出错
	 */
	public final String errorValue = "error";

	
	/**
	 * Static, so text can be tested without a parser instance; null gives false, and any text
	 * org.json rejects gives false through the caught JSONException.
	 */
	public static boolean isJsonObject(String responseString) {
		if (responseString != null) {
			try {
				new org.json.JSONObject(responseString);
				return true;
			} catch (JSONException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * 无法完成操作
	 */
	public final String invalidJsonMessage = "can not create a json with zhe string";

	/**
	 * 根据参数jsonString的内容解析json
	 * 
	 * @param targetMap
	 *            存放解析结果的map 不能为空
	 * @param jsonString
	 *            json的内容
	 * @return successValue、errorValue、invalidJsonMessage或者parseErrorMessage
	 */
	public String parseJson(Map<String, Object> targetMap, String jsonString) {
		// Starts as success and changes only on the failure paths below; statuses returned by the
		// nested calls are never merged into it.
		String operateComplete = successValue;
		Object currentValue = null;
		String currentValueString = null;
		try {
			if (isJsonObject(jsonString)) {
				org.json.JSONObject resultJsonObject = new org.json.JSONObject(jsonString);
				@SuppressWarnings("unchecked")
				Iterator<String> iter = resultJsonObject.keys();
				while (iter.hasNext()) {
					String currentKey = iter.next();
					currentValue = null;
					try {
						currentValue = resultJsonObject.get(currentKey);
						// If reading fails, the catch stores the key with null (currentValue was
						// reset just above), so one bad key does not stop the loop.
						currentValueString = currentValue.toString();
					} catch (Exception e) {
						targetMap.put(currentKey, currentValue);
						continue;
					}
					// 如果是json对象,则递归调用
					if (isJsonObject(currentValueString)) {
						LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<String, Object>();
						parseJson(tmpMap, currentValueString);
						targetMap.put(currentKey, tmpMap);
					}
					// 如果是json数组,则递归调用
					else if (isJsonArray(currentValueString)) {
						ArrayList<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
						// parseJsonArray stops at the first element that is not an object, so an
						// array of plain values such as [1,2] is stored as an empty list; the
						// returned status is not checked here.
						parseJsonArray(tmpList, currentValueString);
						targetMap.put(currentKey, tmpList);
					} else {
						targetMap.put(currentKey, currentValue);
					}

				}
				// 如果是json数组
			} else if (isJsonArray(jsonString)) {
				// Every element writes its keys into the same targetMap, so for [{"a":1},{"a":2}]
				// the map ends with a=2.
				org.json.JSONArray resultArray = new org.json.JSONArray(jsonString);
				int count = resultArray.length();
				for (int i = 0; i < count; i++) {
					org.json.JSONObject jsonObj = resultArray.getJSONObject(i);
					Debug.logDebug(logTag, "jsonarray[" + i + "]=" + jsonObj);
					this.parseJson(targetMap, jsonObj.toString());
				}
			} else {
				operateComplete = invalidJsonMessage;
			}
		} catch (org.json.JSONException je) {
			Debug.printException(je);
			operateComplete = parseErrorMessage;
		} catch (Exception e) {
			Debug.printException(e);
			operateComplete = errorValue;
		}

		return operateComplete;
	}

	/**
	 * Uses no instance state; null or text that org.json cannot parse as an array gives false.
	 */
	public boolean isJsonArray(String jsonString) {
		if (jsonString != null) {
			try {
				new org.json.JSONArray(jsonString);
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 解析json字符串数组
	 * 
	 */
	public String parseJsonArray(List<Map<String, Object>> targetList, String jsonString) {
		String operateComplete = successValue;
		try {
			org.json.JSONArray resultArray = new org.json.JSONArray(jsonString);
			int count = resultArray.length();
			for (int i = 0; i < count; i++) {
				// The first element that is not an object throws JSONException, leaving targetList
				// with only the maps added before it and returning parseErrorMessage.
				org.json.JSONObject jsonObj = resultArray.getJSONObject(i);
				Debug.logDebug(logTag, "jsonarray[" + i + "]=" + jsonObj);
				LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<String, Object>();
				// The element is turned back into text and reparsed, so it gets the same recursive
				// treatment as a top-level object.
				this.parseJson(tmpMap, jsonObj.toString());
				targetList.add(tmpMap);
			}
		} catch (org.json.JSONException je) {
			Debug.printException(je);
			operateComplete = parseErrorMessage;
		} catch (Exception e) {
			Debug.printException(e);
			operateComplete = errorValue;
		}
		return operateComplete;
	}
}
