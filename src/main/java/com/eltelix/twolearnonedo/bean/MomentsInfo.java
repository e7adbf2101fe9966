/*
 * Serializable feed item that groups a DynamicInfo, a UserBean, its ContentInfo, a praise count, a
 * comment list and text and link fields.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;
import java.util.List;

public class MomentsInfo implements Serializable {
	public DynamicInfo dynamicInfo;
	public UserBean userInfo;
	public ContentInfo content;
	public int praiseNum;
	public List<CommentInfo> commentList;

	//文字内容
	public String textField;
	public String linkurl;
	public String title;
	public String titlepic;
}
