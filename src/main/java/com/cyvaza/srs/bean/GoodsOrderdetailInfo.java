package com.cyvaza.srs.bean;

import java.util.List;

public class GoodsOrderdetailInfo {
	private String store_name;
	private String store_address;
	private String store_phone;
	private String trade_sn;
	private String addtime;
	private String contactname;
	private String address;
	private String telephone;
	private String delivery_time;
	private String payment;
	private String nums;
	private String invoice_body;
	private String invoice_head;
	private String usernote;
	private String money;
	private String img_path;
	private String business_hours;
	private String thumb_path;
	private List<GoodsOrderDetailTitle> list;
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public String getStore_address() {
		return store_address;
	}
	public void setStore_address(String store_address) {
		this.store_address = store_address;
	}
	public String getStore_phone() {
		return store_phone;
	}
	public void setStore_phone(String store_phone) {
		this.store_phone = store_phone;
	}
	public String getTrade_sn() {
		return trade_sn;
	}
	public void setTrade_sn(String trade_sn) {
		this.trade_sn = trade_sn;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getContactname() {
		return contactname;
	}
	public void setContactname(String contactname) {
		this.contactname = contactname;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getDelivery_time() {
		return delivery_time;
	}
	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getInvoice_body() {
		return invoice_body;
	}
	public void setInvoice_body(String invoice_body) {
		this.invoice_body = invoice_body;
	}
	public String getInvoice_head() {
		return invoice_head;
	}
	public void setInvoice_head(String invoice_head) {
		this.invoice_head = invoice_head;
	}
	public String getUsernote() {
		return usernote;
	}
	public void setUsernote(String usernote) {
		this.usernote = usernote;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getBusiness_hours() {
		return business_hours;
	}
	public void setBusiness_hours(String business_hours) {
		this.business_hours = business_hours;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
	public List<GoodsOrderDetailTitle> getList() {
		return list;
	}
	public void setList(List<GoodsOrderDetailTitle> list) {
		this.list = list;
	}
}
