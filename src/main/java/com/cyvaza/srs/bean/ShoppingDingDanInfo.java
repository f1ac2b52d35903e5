/*
 * Serializable summary of one order as SettlementCenterActivity reads it from the "mCpdd_list"
 * extra. It holds the trade serial, freight, goods total and amount due, all strings in fen, plus
 * its goods lines. Implementing Serializable, with Serializable lines inside, lets it be carried
 * in an Intent extra.
 */
package com.cyvaza.srs.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingDingDanInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String trade_sn;
	private String freight;
	private String amount_total;
	private String money_total;
	/**
	 * May be null, in which case the settlement screen shows no goods rows for this order.
	 */
	private List<ShoppingDingDanArray> shoppingDingDanArray;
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
	public String getMoney_total() {
		return money_total;
	}
	public void setMoney_total(String money_total) {
		this.money_total = money_total;
	}
	public List<ShoppingDingDanArray> getShoppingDingDanArray() {
		return shoppingDingDanArray;
	}
	public void setShoppingDingDanArray(List<ShoppingDingDanArray> shoppingDingDanArray) {
		this.shoppingDingDanArray = shoppingDingDanArray;
	}
}
