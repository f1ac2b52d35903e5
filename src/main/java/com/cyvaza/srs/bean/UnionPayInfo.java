/*
 * Holds four payment values as Strings: merchant id, order number, bill number tn and order time.
 * Each is read and written only through its plain setter and getter.
 */
package com.cyvaza.srs.bean;

public class UnionPayInfo {
	/** merchant Id */
	private String mer_id;

	public void setMer_id(String mer_id) {
		this.mer_id = mer_id;
	}

	public String getMer_id() {
		return mer_id;
	}

	/** order number */
	private String order_id;
	/** bill number */
	private String tn;

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getTn() {
		return tn;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	/** order time */
	private String txn_time;

	public void setTxn_time(String txn_time) {
		this.txn_time = txn_time;
	}

	public String getTxn_time() {
		return txn_time;
	}
}
