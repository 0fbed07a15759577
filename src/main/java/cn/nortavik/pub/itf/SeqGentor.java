/*
 * Serializable contract for getting a named sequence's next value as a string.
 */
package cn.nortavik.pub.itf;

import java.io.Serializable;

/**
 * <pre>
 * 序列生成器
 * </pre>
 */
public interface SeqGentor extends Serializable{

    public String getNextVal(String sequenceName);

}
