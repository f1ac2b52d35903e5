package com.cyvaza.srs.bean;

public class IndexXhdgStr extends IndexBlscStr {
	private String store_id;
	private String title;
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
