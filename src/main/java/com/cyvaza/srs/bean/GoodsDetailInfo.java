package com.cyvaza.srs.bean;

public class GoodsDetailInfo extends SellerGoodsDetailsInfo {
	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
