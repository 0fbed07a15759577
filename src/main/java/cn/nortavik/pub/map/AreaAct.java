/*
 * A concrete Area with no members of its own; it inherits all data access.
 */
package cn.nortavik.pub.map;

public class AreaAct extends Area {
	private static final long serialVersionUID = 1130274766833937162L;

}
