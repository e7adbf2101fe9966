package com.eltelix.twolearnonedo.bean;

/**
 * Unlike CommentInfo, dynamicId is a String while createUserId is a long.
 */
public class DynamicInfo {
	public String dynamicId;
	public long createUserId;
	public long createTime;
	public int dynamicType;
	public int candelete;
	public int praiseState;
}
