/*
 * Copies an object graph by writing it to an in-memory byte array with Java serialization and
 * reading it back.
 */
package cn.nortavik.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 通过序列化深度复制对象
 */
public class DeepCopy {

	/** 复制失败时返回null */
	public static Object copy(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			// Every object reachable from obj must be Serializable; otherwise writeObject throws
			// and the caller gets null.
			out.writeObject(obj);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
