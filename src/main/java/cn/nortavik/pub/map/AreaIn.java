/*
 * Input area whose backing map keeps a vector of values per key, exposing the vector and an index
 * lookup that falls back to the single value.
 */
package cn.nortavik.pub.map;

import java.util.Vector;

public class AreaIn extends Area {
	public AreaIn() {
		this.area = new DataMapVec();
	}

	public Vector<Object> getVector(Object key) {
		return ((DataMapVec) area).getVector(key);
	}

	/**
	 * 若不存在该数组，直接返回对象，不抛出数组越界异常。
	 */
	public Object getObjIgnoreIndex(Object key, int index) {
		if (area.getRealSize(key) < (index + 1)) {
			return this.getObject(key);
		}
		return this.area.getObject(key, index);
	}

	private static final long serialVersionUID = -2762255625067422923L;
}
