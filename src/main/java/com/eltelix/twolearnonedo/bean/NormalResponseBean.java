/*
 * Response carrying error text, a numeric code and one nested MSG and STATUS value.
 */
package com.eltelix.twolearnonedo.bean;

public class NormalResponseBean {
	public String error;
	public int code;
	public ReturnValue returnValue;

	public class ReturnValue {
		public String MSG;
		public String STATUS;
	}
}
