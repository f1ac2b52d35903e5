/*
 * Serializable cart line that inherits the goods id, title, quantity and image paths, and adds the
 * cart id, order serial, freight, totals and store. Its trade_sn, freight and amount_total use the
 * same names as ShoppingDingDanInfo's, but they are fields of their own with no link to any order
 * summary.
 */
package com.cyvaza.srs.bean;

/** A cart line: the ordered goods' fields plus the cart, order and store ones. */
public class ShoppingInfo extends ShoppingDingDanArray {
	/**
	 * Each class in the hierarchy carries its own serialVersionUID, and changing either one makes
	 * previously serialized lines unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String cart_id;
	private String trade_sn;
	private String freight;
	private String amount_total;
	private String money;
	private String store_id;
	private String store_name;
	public String getCart_id() {
		return cart_id;
	}
	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}
	public String getTrade_sn() {
		return trade_sn;
	}
	public void setTrade_sn(String trade_sn) {
		this.trade_sn = trade_sn;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public String getAmount_total() {
		return amount_total;
	}
	public void setAmount_total(String amount_total) {
		this.amount_total = amount_total;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
}
