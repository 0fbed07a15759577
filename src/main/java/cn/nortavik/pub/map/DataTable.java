/*
 * Stores rows as sorted column-to-value maps in a list, with row-number accessors and lookup by a
 * primary column. Primary lookups sort the list in place by that column and binary-search it.
 * sortColumnName remembers the last sort column and is cleared by addRow and setValue, so the next
 * lookup re-sorts. getValue and getRow return null for bad row numbers, while setValue on a
 * missing row throws.
 */
package cn.nortavik.pub.map;

import cn.nortavik.pub.Log;
import cn.nortavik.pub.RichPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class DataTable implements Serializable {

	private static final long serialVersionUID = 1L;
	private RichPage richPage;

	public RichPage getRichPage() {
		return richPage;
	}

	public void setRichPage(RichPage richPage) {
		this.richPage = richPage;
	}

	private List<SortedMap<Object, Object>> table = new ArrayList<>();
	/**
	 * Column the list is currently sorted by, or null; getTable hands out the live list, and edits
	 * made through it do not clear this value.
	 */
	private String sortColumnName;

	public void clear() {
		table.clear();
	}

	public SortedMap<Object, Object> addRow() {
		SortedMap<Object, Object> row = new TreeMap<>();
		table.add(row);
		sortColumnName = null;
		return row;
	}

	public SortedMap<Object, Object> addRow(TreeMap<Object, Object> row) {
		table.add(row);
		sortColumnName = null;
		return row;
	}

	public void setValue(String key, String value) {
		setValue(key, value, 0);
	}

	public void setValueLast(String key, String value) {
		setValue(key, value, table.size() - 1);
	}

	/**
	 * A null value is stored as an empty string; rowNum must name an existing row, as List.get
	 * throws otherwise.
	 */
	public void setValue(String key, String value, int rowNum) {
		if (value == null) {
			value = "";
		}
		SortedMap<Object, Object> row = table.get(rowNum);
		row.put(key, value);
		sortColumnName = null;
	}

	@SuppressWarnings("unchecked")
	public SortedMap<Object, Object>[] getRows() {
		return table.toArray(new SortedMap[0]);
	}

	public SortedMap<Object, Object> getRow() {
		return getRow(0);
	}

	public SortedMap<Object, Object> getRowLast() {
		return getRow(table.size() - 1);
	}

	public List<SortedMap<Object, Object>> getTable() {
		return this.table;
	}

	public int getRowCount() {
		return this.table.size();
	}

	/**
	 * An out-of-range row number is logged and yields null instead of an exception.
	 */
	public SortedMap<Object, Object> getRow(int rowNum) {
		SortedMap<Object, Object> row = null;
		try {
			row = table.get(rowNum);
		} catch (Exception e) {
			Log.print("获取第" + rowNum + "行数据出错", e);
		}
		return row;
	}

	public String getValue(String key, int rowNum) {
		String val = null;
		// The guard lets rowNum equal the row count through: with 3 rows and rowNum 3, getRow logs
		// and returns null, the following get throws, and the catch returns null; a non-string
		// value ends in the same catch.
		if (table == null || rowNum < 0 || table.size() < rowNum) {
			return null;
		}
		try {
			val = (String) getRow(rowNum).get(key);
		} catch (Exception e) {
			return null;
		}
		return val;
	}

	public String getValue(String key) {
		return getValue(key, 0);
	}

	public String getValueLast(String key) {
		return getValue(key, table.size() - 1);
	}

	public String getString(String key) {
		return getString(key, 0);
	}

	public String getStringLast(String key) {
		return getString(key, table.size() - 1);
	}

	public String getString(String key, int rowNum) {
		String tmp = getValue(key, rowNum);
		if (tmp == null) {
			tmp = "";
		}
		return tmp;
	}

	/**
	 * The DataMap wraps the live row, so writes through it change the table.
	 */
	public DataMap toDataMap(int rowNum) {
		SortedMap<Object, Object> row = getRow(rowNum);
		if (row == null) {
			return null;
		}
		return new DataMap(row);
	}

	public List<DataMap> toDataMap() {
		List<DataMap> ret = new Vector<>();
		for (int i = 0; i < getRowCount(); i++) {
			ret.add(toDataMap(i));
		}
		return ret;
	}

	public List<String> getColumnValues(String colName) {
		List<String> ret = new Vector<>();
		String s = null;
		for (int i = 0; i < getRowCount(); i++) {
			s = getString(colName, i);
			ret.add(s);
		}
		return ret;
	}

	/**
	 * Sorts in place and remembers the column, so getRowByPrimary can skip re-sorting until rows
	 * are added or set.
	 */
	public void sortList(String byKey) {
		if (table == null) {
			return;
		}

		RowComparator rowComparator = new RowComparator(byKey);
		Collections.sort(this.table, rowComparator);

		sortColumnName = byKey;
	}

	public SortedMap<Object, Object> getRowByPrimary(String primaryColumnName,
			String primaryColumnValue) {
		if (primaryColumnName == null || "".equals(primaryColumnName)) {
			return null;
		}

		// The check is repeated inside the lock so that threads waiting on it do not sort again
		// once another thread has sorted by this column.
		if (!primaryColumnName.equals(this.sortColumnName)) {
			synchronized (this.table) {
				if (!primaryColumnName.equals(this.sortColumnName)) {
					sortList(primaryColumnName);
				}
			}
		}

		// The probe row holds only the primary column, and the search is valid because the list
		// was sorted by a RowComparator on the same column; with duplicate values, which matching
		// row comes back is not fixed.
		RowComparator comparator = new RowComparator(primaryColumnName);
		TreeMap<Object, Object> key = new TreeMap<>();
		key.put(primaryColumnName, primaryColumnValue);

		int index = Collections.binarySearch(this.table, key, comparator);
		if (index >= 0) {
			return table.get(index);
		}
		return null;
	}

	public String getStringByPrimary(String primaryColumnName,
			String primaryColumnValue, String targetColumnName) {
		String ret = "";
		SortedMap<Object, Object> row = getRowByPrimary(primaryColumnName,
				primaryColumnValue);
		if (row == null) {
			return ret;
		}
		ret = (String) row.get(targetColumnName);
		if (ret == null) {
			return "";
		}
		return ret;
	}
}
