/*
 * Holds a response's error text, numeric code and a list of nested entries, each carrying one TIME
 * string.
 */
package com.eltelix.twolearnonedo.bean;

import java.util.ArrayList;
import java.util.List;

public class BlTimeBean {

	public String error;
	public int code;
	public List<ReturnValue> returnValue;

	public BlTimeBean() {
		super();
		// The list starts empty rather than null, so callers can iterate or add before anything
		// fills it.
		returnValue = new ArrayList<ReturnValue>();
	}

	/**
	 * Being a non-static inner class, each ReturnValue instance is tied to an enclosing BlTimeBean
	 * instance.
	 */
	public class ReturnValue {
		public String TIME;
	}
}
