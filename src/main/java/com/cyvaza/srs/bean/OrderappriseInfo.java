package com.cyvaza.srs.bean;

import java.util.List;

public class OrderappriseInfo {
	private String store_name;
	private List<OrderappriseDetail> list;
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public List<OrderappriseDetail> getList() {
		return list;
	}
	public void setList(List<OrderappriseDetail> list) {
		this.list = list;
	}
}
