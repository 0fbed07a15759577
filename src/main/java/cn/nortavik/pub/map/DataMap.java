/*
 * Single-value map over a SortedMap: index arguments are ignored, so each key holds one value, and
 * getRealSize reports -1 for absent keys and 1 otherwise.
 */
package cn.nortavik.pub.map;

import java.util.SortedMap;

public class DataMap extends OriginMap {
	private static final long serialVersionUID = -6970518866858287535L;

	public DataMap() {
	}

	/**
	 * Wraps the given map without copying, so DataTable.toDataMap results write straight into the
	 * table row.
	 */
	public DataMap(SortedMap<Object, Object> map) {
		this.map = map;
	}

	public void setMap(SortedMap<Object, Object> map) {
		this.map = map;
	}

	@Override
	public Object getObject(Object key, int index) {
		return map.get(key);
	}

	@Override
	public void set(Object key, Object value) {
		set(key, value, 0);
	}

	@Override
	public void set(Object key, Object value, int index) {
		map.put(key, value);
	}

	@Override
	public int add(Object key, Object value) {
		set(key, value);
		// Always returns 0, the only slot a key has here.
		return 0;
	}

	@Override
	public Object remove(Object key, int index) {
		return map.remove(key);
	}

	@Override
	public SortedMap<Object, Object> getMap() {
		return map;
	}

	@Override
	protected int getRealSize(Object key) {
		if (!map.containsKey(key)) {
			return -1;
		}
		return 1;
	}

	public String[] getArrayString(String[] keys) {
		String[] arr = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			arr[i] = getString(keys[i]);
		}
		return arr;
	}

	/**
	 * Returns null for an empty map; otherwise row 0 holds the keys from getSortKeys and row 1
	 * each key's string value at the same position.
	 */
	public String[][] toArray2D() {
		int row = map.keySet().size();
		if (row == 0) {
			return null;
		}
		String[][] ret = new String[2][row];
		ret[0] = getSortKeys();
		ret[1] = getArrayString(ret[0]);
		return ret;
	}

	public SortedMap<Object, Object>[] getRows() {
		DataTable table = new DataTable();
		String[][] pair = this.toArray2D();
		if (pair != null) {
			for (int i = 0; i < pair[0].length; i++) {
				SortedMap<Object, Object> rowMap = table.addRow();
				rowMap.put("KEY", pair[0][i]);
				rowMap.put("VAL", pair[1][i]);
			}

		}

		return table.getRows();
	}
}
