/*
 * Serializable pair of an ID and a type name, both Strings, exposed through getters and setters.
 */
package com.eltelix.twolearnonedo.bean;

import java.io.Serializable;

public class DocumentartTypeBean implements Serializable {

	/**
	 * Explicit version number keeps serialized copies loadable across rebuilds that leave it
	 * unchanged.
	 */
	private static final long serialVersionUID = -1002523408883L;
	
	private String ID;
	
	private String TYPENAME;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTYPENAME() {
		return TYPENAME;
	}

	public void setTYPENAME(String tYPENAME) {
		TYPENAME = tYPENAME;
	}

}
