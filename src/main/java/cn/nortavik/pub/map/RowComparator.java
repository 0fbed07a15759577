package cn.nortavik.pub.map;

import java.util.Comparator;
import java.util.SortedMap;

/**
 * <p>
 * Title: 数据集记录指针比较器
 * </p>
 * <p>
 * Description: 数据集纪录指针比较规则。
 * </p>
 * 
 */

public class RowComparator implements Comparator<SortedMap<Object, Object>>{
	private String key = null;
	/**
	 * 
	 * @param key  指针指向排序依赖的KEY
	 */
	public RowComparator(String key) {
		this.key = key;
	}

	/**
	 * 实现SortedMap<Object, Object>比较器。
	 * 
	 * @See Comparator
	 * @param arg0
	 *            SortedMap<Object, Object>
	 * @param arg1
	 *            SortedMap<Object, Object>
	 * @return 比较arg0与arg1中key对应的value，前者小于后者返回负数，
	 *         前者大于后者返回正数，相等返回0；value为null视为最小。
	 */
	public int compare(SortedMap<Object, Object> arg0, SortedMap<Object, Object> arg1) {
		// With no key every pair compares equal, so a stable sort keeps the input order.
		if (key == null)
			return 0;
		// Values under the key must be String or null; any other type throws ClassCastException.
		String a = (String)arg0.get(key);
		String b = (String)arg1.get(key);
		if (a == null && b == null)
			return 0;
		// null sorts before every string.
		if (a == null) 
			return -1;
		if (b == null) 
			return 1;
		// Plain string order, so "10" sorts before "9".
		return a.compareTo(b);
	}
	
	/**
	 * getter method of key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * setter method of key
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
