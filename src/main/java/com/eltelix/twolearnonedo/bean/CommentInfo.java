/*
 * Serializable comment record: id, text, creation time, candelete value and two UserBean
 * references.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	public long commentId;
	public String content;
	public long createTime;
	public int candelete;
	public UserBean userA;
	public UserBean userB;
}
