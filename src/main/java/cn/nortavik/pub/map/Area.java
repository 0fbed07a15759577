/*
 * Keeps keyed data in an OriginMap, a DataMap by default, and forwards each getter, typed getter
 * and mutation to it. getArea hands out the backing map itself, so callers holding it see later
 * changes. setArea swaps that map for all later calls, and addAll passes another Area's sorted map
 * to the backing map's addAll.
 */
package cn.nortavik.pub.map;

import java.io.Serializable;
import java.util.SortedMap;

public abstract class Area implements Serializable {
	private static final long serialVersionUID = 5210245313452874086L;

	/**
	 * Each instance starts with its own DataMap until setArea replaces it.
	 */
	OriginMap area = new DataMap(); // 数据区

	public void clear() {
		area.clear();
	}

	public SortedMap<Object, Object> getMap() {
		return area.getMap();
	}

	public OriginMap getArea() {
		return area;
	}

	public void setArea(OriginMap area) {
		this.area = area;
	}

	public Object getObject(Object key) {
		return area.getObject(key);
	}

	public String get(Object key) {
		return area.get(key);
	}

	public int getInt(Object key) {
		return area.getInt(key);
	}

	public float getFloat(Object key) {
		return area.getFloat(key);
	}

	public long getLong(Object key) {
		return area.getLong(key);
	}

	public double getDouble(Object key) {
		return area.getDouble(key);
	}

	public String getString(Object key) {
		return area.getString(key);
	}

	public void set(Object key, Object value) {
		area.set(key, value);
	}
	
	public void add(Object key, Object value) {
		area.add(key, value);
	}
	
	public void addAll(Area datas) {
		area.addAll(datas.getMap());
	}

	public void remove(Object key) {
		area.remove(key);
	}
	
	public void remove(Object key , int index) {
		area.remove(key, index);
	}
	
	public boolean containsKey(Object key) {
		return area.containsKey(key);
	}
	
}
