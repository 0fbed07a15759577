/*
 * Environment area for AreaContext; it adds only a serialization id to Area.
 */
package cn.nortavik.pub.map;

public class AreaEnv extends Area {
	private static final long serialVersionUID = 2260838346308417058L;
}
