/*
 * Turns JSON array text into a list of flat string maps, one map per array element, in array
 * order.
 */
package cn.nortavik.pub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON工具
 */
public class JsonUtil {

	/** 对象数组转为List<Map<String,String>> */
	public static List<Map<String, String>> getListFromJsonArray(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray array = JSONArray.fromObject(json);
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<?> it = obj.keys(); it.hasNext();) {
				String key = (String) it.next();
				// Each element is read as an object and each value through getString, so numbers
				// and booleans come back as text, e.g. {"n":1} gives n mapped to "1".
				map.put(key, obj.getString(key));
			}
			list.add(map);
		}
		return list;
	}
}
