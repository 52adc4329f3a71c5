// Stand-in for the Duoku pay SDK's item description: it keeps the item's id and price.
package com.duoku.platform.single.item;

public class GamePropsInfo {
	private final String propsId;
	private final String price;

	public GamePropsInfo(String propsId, String price, String title, String userData) {
		this.propsId = propsId;
		this.price = price;
	}

	public String getPropsId() {
		return propsId;
	}

	public String getPrice() {
		return price;
	}
}
