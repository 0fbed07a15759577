package cn.nortavik.pub.map;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 基础MAP，负责对外连接SortedMap
 * 序列化特殊说明：由于toXml方法只对datas中存在对象（值不可以为空）才会输出，
 * 因此当出现datas值对应对象为空的情况时将无法正确将未存值key序列化成Xml的节点，
 * 从而影响反序化。为了解决该问题，建议序列化时无论如何请存入一个空值，以确保序列化成功
 * @Title: OriginMap.java
 * 
 */
public abstract class OriginMap implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable across builds while the fields are unchanged.
	 */
	private static final long serialVersionUID = 7519332060050091955L;
	/**
	 * 数据Map。
	 */
	protected SortedMap<Object, Object> map = new TreeMap<Object, Object>();

	public OriginMap()
	{
		
	}
	
	/**
	 * 清空当前容器
	 */
	public void clear()
	{
		map.clear();
	}
	
	/**
	 * 检测指定的Key是否已经存在
	 * 
	 * @see java.util.SortedMap#containsKey(java.lang.Object)
	 * @param key
	 *            key的值
	 * @return 如果Key存在返回true;否则返回false。
	 */
	public boolean containsKey(Object key)
	{
		// TreeMap with natural ordering throws NullPointerException on a null key, so null is
		// answered as absent here instead.
		if(key == null)
			return false;
		return map.containsKey(key);
	}

	/**
	 * 获取指定的KEY对应的String类型值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的String类型值，如果该KEY在数据集或者参数集中不存在将返回null。
	 */
	public String get(Object key)
	{
		// Every overload without an index reads index 0.
		return get(key, 0);
	}

	/**
	 * 获取指定KEY值对应的String类型
	 * @param key
	 * @param i 向量索引，从0开始
	 * @return
	 */
	public String get(Object key, int i)
	{
		// Any non-null value is converted with toString; null is returned only when getObject
		// gives null.
		Object temp = getObject(key, i);
		if(temp == null)
			return null;
		if(temp instanceof Object)
			return temp.toString();
		else
			return null;
	}
	
	/**
	 * 获取指定的KEY对应的int类型型值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的int型值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为int型。
	 */
	public int getInt(Object key, int i)
	{
		Object temp = getObject(key, i);
		// An absent value throws instead of returning 0, so a missing key is never read as zero.
		if(temp == null)
			throw new NullPointerException();
		if(temp instanceof Integer)
			return ((Integer)temp).intValue();
		// Float and Double are truncated toward zero: 3.9 gives 3, -3.9 gives -3. Long keeps only
		// its low 32 bits: 4294967297L gives 1.
		if(temp instanceof Float)
			return ((Float)temp).intValue();
		if(temp instanceof Long)
			return ((Long)temp).intValue();
		if(temp instanceof Double)
			return ((Double)temp).intValue();
		// The string must be a plain integer: "3.5" or " 3" throws NumberFormatException.
		if(temp instanceof String)
			return Integer.parseInt((String)temp);
		// Any other stored type, for example Boolean, ends here.
		throw new java.lang.ClassCastException();  //Class Cast Exception，类型转化异常
	}
	
	/**
	 * 获取指定的KEY对应的int类型型值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的int型值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为int型。
	 */
	public int getInt(Object key)
	{
		return getInt(key, 0);
	}

	/**
	 * 获取指定的KEY对应的float类型的值。
	 * 
	 * @param key
	 *            Key值
	 * @return 对应的float值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为float型。
	 */
	public float getFloat(Object key, int i)
	{
		Object temp = getObject(key, i);
		if(temp == null)
			throw new NullPointerException();
		// Narrowing to float can lose digits: Integer 16777217 gives 16777216.0.
		if(temp instanceof Float)
			return ((Float)temp).floatValue();
		if(temp instanceof Integer)
			return ((Integer)temp).floatValue();
		if(temp instanceof Long)
			return ((Long)temp).floatValue();
		if(temp instanceof Double)
			return ((Double)temp).floatValue();
		if(temp instanceof String)
			return Float.parseFloat((String)temp);
		throw new java.lang.ClassCastException();  //Class Cast Exception，类型转化异常
	}


	/**
	 * 获取指定的KEY对应的float类型的值。
	 * 
	 * @param key
	 *            Key值
	 * @return 对应的float值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为float型。
	 */
	public float getFloat(Object key)
	{
		return getFloat(key, 0);
	}

	public long getLong(Object key, int i)
	{
		Object temp = getObject(key, i);
		if(temp == null)
			throw new NullPointerException();
		if(temp instanceof Long)
			return ((Long)temp).longValue();
		// Float and Double are truncated toward zero; NaN gives 0.
		if(temp instanceof Float)
			return ((Float)temp).longValue();
		if(temp instanceof Integer)
			return ((Integer)temp).longValue();
		if(temp instanceof Double)
			return ((Double)temp).longValue();
		if(temp instanceof String)
			return Long.parseLong((String)temp);
		throw new java.lang.ClassCastException();  //Class Cast Exception，类型转化异常
	}
	
	/**
	 * 获取指定的KEY对应的long类型型值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的long型值。
	 */
	public long getLong(Object key)
	{
		return getLong(key, 0);
	}

	/**
	 * 获取指定的KEY对应的double值。
	 * 
	 * @param key Key值
	 * @param i 向量索引，从0开始
	 * @return 对应的double值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为double型。
	 */
	public double getDouble(Object key, int i)
	{
		Object temp = getObject(key, i);
		if(temp == null)
			throw new NullPointerException();
		if(temp instanceof Double)
			return ((Double)temp).doubleValue();
		// Long values above 2^53 may not survive exactly as double.
		if(temp instanceof Long)
			return ((Long)temp).doubleValue();
		if(temp instanceof Float)
			return ((Float)temp).doubleValue();
		if(temp instanceof Integer)
			return ((Integer)temp).doubleValue();
		if(temp instanceof String)
			return Double.parseDouble((String)temp);
		throw new java.lang.ClassCastException();  //Class Cast Exception，类型转化异常
	}

	/**
	 * 获取指定的KEY对应的double值。
	 * 
	 * @param key Key值
	 * @return 对应的double值。
	 * @exception NumberFormatException
	 *                如果KEY对应的值不能转化为double型。
	 */
	public double getDouble(Object key)
	{
		return getDouble(key, 0);
	}

	/**
	 * 获取指定的KEY对应的值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的Object。
	 */
	public Object getObject(Object key)
	{
		return getObject(key, 0);
	}

	/**
	 * 获取指定的Key值在数据或参数文件中对应的Object。
	 * @param key 指定的Key值
	 * @return 指定的Key值对应的值，没有找到返回null。
	 */
	public abstract Object getObject(Object key, int i);

	/**
	 * 获取指定的KEY对应的String值。
	 * 
	 * @param key
	 *            KEY值
	 * @return 对应的String值。
	 */
	public String getString(Object key)
	{
		return getString(key, 0);
	}

	/**
	 * 获取指定KEY值对应的String，如果指定的KEY值不存在将返回空字符串
	 * @param key  KEY值
	 * @param i 数组索引
	 * @return 返回指定KEY值对应的String值
	 */
	public String getString(Object key, int i)
	{
		String str = get(key, i);
		// Absent key or null value becomes "", so callers never get null from this method.
		if (str == null)
		{
			str = "";
		}
		return str;
	}

	
	public abstract void set(Object key, Object object);
	
	public abstract void set(Object key, Object object, int i);
	
	/**
	 * 向当前容器中新增一个数据对
	 * 
	 * @param key 要新增的数据对的key值
	 * @param object 要新增数据对的值
	 * @return  如果返回0表示值覆盖；1表示数组形式；2表示键值对方式
	 */
	public abstract int add(Object key, Object object);
	
	/**
	 * 删除当前OriginMap中指定的key值对的数据。
	 *
	 * @param key
	 *            对应的key值
	 * @return 被删除的对象，如果key不存在返回null
	 */
	public Object remove(Object key)
	{
		// Removes the whole stored entry for the key, whatever it holds. Unlike containsKey, a
		// null key is passed straight to TreeMap, which throws.
		return map.remove(key);
	}
	
	/**
	 * 向当前容器追加MAP对应的数据信息，如果有相同关键字信息会替换的原有的对象。
	 * 
	 * @param datas追加数据
	 */
	public void addAll(Map<Object, Object> datas)
	{
		// Writes straight into the map, so existing keys are replaced without going through the
		// subclass add or set logic.
		map.putAll(datas);
	}
	
	/**
	 * 删除当前OriginMap中指定的key值对的数据。
	 *
	 * @param key
	 *            指定的key值
	 * @return 被删除的对象
	 */
	public abstract Object remove(Object key, int i);
	
	/**
	 * 获取当前数据结构同名key的数据数量
	 * 
	 * @param key 要查找的key值
	 * @return 数据数量，如果key值对应为向量将给出向量容量。如果找不到对应key将返回0
	 */
	public int getSize(Object key)
	{
		int size = getRealSize(key);
		// A negative size from the subclass is reported as 0.
		if (size < 0)
		{
			size = 0;
		}
		return size;
	}

	protected abstract int getRealSize(Object key);
	
	public abstract SortedMap<Object, Object> getMap();
	
	/**
	 * 获取已经排序的key数组。
	 *
	 * @return 返回已排序的key组成的数组对象。
	 */	
	public String[] getSortKeys()
	{
		// Every key must be a String or this throws ClassCastException. The result follows TreeMap
		// ascending key order.
		String[] arr = new String[map.keySet().size()];
		Iterator<Object> it = map.keySet().iterator();
		int n = 0;
		while(it.hasNext())
		{
			arr[n++] = (String)it.next();
		}
		return arr;
	}
	
}
