/*
 * Serializable payload for one dynamic, holding its id, an image URL list and link fields.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentInfo implements Serializable {
	public long dynamicid;
	public ArrayList<String> imgurl;
	//添加链接
	public String webImg;
	public String webTitle;
	public String webUrl;
}
