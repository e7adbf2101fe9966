/*
 * Serializable metadata of one dynamic: String id, creator id, creation time, and type, candelete
 * and praiseState ints.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class DynamicInfo implements Serializable {
	public String dynamicId;
	public long createUserId;
	public long createTime;
	public int dynamicType;
	public int candelete;
	public int praiseState;
}
