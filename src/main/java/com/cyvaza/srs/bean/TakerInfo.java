/*
 * A plain data holder for one delivery address record, plus a total_page count that arrives with
 * the record. Every field is private and is read and written only through its matching getter and
 * setter, which hold no logic. The default flags type and isdefault are stored as text such as "1"
 * or "0", not as booleans, and the address is split into a province part, a city/district part and
 * a detail line.
 */
package com.cyvaza.srs.bean;

public class TakerInfo {
	/** 接口传过来本页总记录条数*/
	private int total_page;
	/**接口传过来是否默认，1：默认 0；非默认*/
	private String type;
	/**地址ID*/
	private String addressid;
	/**用户ID*/
	private String userid;
	/**地址省级*/
	private String takerparent;
	/**地址(市级区县级)*/
	private String takerchild;
	/**是否为默认收货地址 1是 ； 0否*/
	private String isdefault;
	/**收货人姓名*/
	private String takername;
	/**收货电话*/
	private String takerphone;
	/**收货地址*/
	private String takeraddress;
	public int getTotal_page() {
		return total_page;
	}
	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAddressid() {
		return addressid;
	}
	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getTakerparent() {
		return takerparent;
	}
	public void setTakerparent(String takerparent) {
		this.takerparent = takerparent;
	}
	public String getTakerchild() {
		return takerchild;
	}
	public void setTakerchild(String takerchild) {
		this.takerchild = takerchild;
	}
	/**
	 * Returns the flag as text, so a default address reads as the string "1" and callers must
	 * compare strings, not ints.
	 */
	public String getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
	public String getTakername() {
		return takername;
	}
	public void setTakername(String takername) {
		this.takername = takername;
	}
	public String getTakerphone() {
		return takerphone;
	}
	public void setTakerphone(String takerphone) {
		this.takerphone = takerphone;
	}
	public String getTakeraddress() {
		return takeraddress;
	}
	public void setTakeraddress(String takeraddress) {
		this.takeraddress = takeraddress;
	}

}
