// Stand-in for the Duoku pay SDK's gb billing data: it keeps the code it is given.
package com.duoku.platform.single.item;

public class DKCMGBData {
	private final String code;

	public DKCMGBData() {
		this(null);
	}

	public DKCMGBData(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
