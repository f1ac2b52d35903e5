package com.cyvaza.srs.bean;

public class SellerDetailsInfo extends HfxyshopJieshaoInfo {
	private String store_id;
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
}
