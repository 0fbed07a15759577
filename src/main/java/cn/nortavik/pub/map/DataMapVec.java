/*
 * Multi-value map in which each key maps to a Vector. set writes slot 0, add appends, and indexed
 * get, set and remove address positions in that vector, while getMap flattens it into a separate
 * DataMap.
 */
package cn.nortavik.pub.map;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

public class DataMapVec extends OriginMap {
	private static final long serialVersionUID = -6787958745800178230L;

	@Override
	public Object getObject(Object key, int index) {
		Vector<Object> vec = getVector(key);
		if (vec == null) {
			return null;
		}
		return vec.get(index);
	}

	@Override
	public void set(Object key, Object value) {
		Vector<Object> vec = getVector(key);
		if (vec == null) {
			vec = new Vector<>();
			map.put(key, vec);
		}
		if (vec.size() == 0) {
			vec.add(value);
		} else {
			vec.set(0, value);
		}
	}

	@Override
	public void set(Object key, Object value, int index) {
		// Needs an existing vector and an index below its size; otherwise the call throws.
		Vector<Object> vec = getVector(key);
		vec.set(index, value);
	}

	@Override
	public int add(Object key, Object value) {
		Vector<Object> vec = getVector(key);

		if (vec == null) {
			vec = new Vector<>();
			map.put(key, vec);
		}
		vec.add(value);
		// indexOf finds the first equal element, so adding "a" to ["a"] returns 0 rather than 1.
		return vec.indexOf(value);
	}

	@Override
	public Object remove(Object key, int index) {
		Vector<Object> vec = getVector(key);
		if (vec == null) {
			return null;
		}
		return vec.remove(index);
	}

	@Override
	public SortedMap<Object, Object> getMap() {
		// Builds a new map on each call, so edits to it do not reach this one; getMapVec returns
		// the live map.
		DataMap newMap = new DataMap();
		Object oldKey, oldVal;

		for (Iterator<Object> it = map.keySet().iterator(); it.hasNext();) {
			oldKey = it.next();
			oldVal = getObject(oldKey);
			newMap.add(oldKey, oldVal);
		}

		return newMap.getMap();
	}

	@SuppressWarnings("unchecked")
	public Vector<Object> getVector(Object key) {
		if (key == null) {
			return null;
		}
		return (Vector) map.get(key);
	}

	@Override
	protected int getRealSize(Object key) {
		if (!map.containsKey(key)) {
			return -1;
		}
		Vector<Object> vec = getVector(key);
		if (vec == null) {
			return -2;
		}
		return vec.size();
	}

	public SortedMap<Object, Object> getMapVec() {
		return map;
	}
}
