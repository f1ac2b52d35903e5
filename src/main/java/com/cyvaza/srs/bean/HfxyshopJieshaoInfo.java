package com.cyvaza.srs.bean;

public class HfxyshopJieshaoInfo {
	private String score;
	private String name;
	private String score_number;
	private String delivery_time;
	private String delivery_price;
	private String postage;
	private String description;
	private String business_hours;
	private String address;
	private String img_path;
	private String thumb_path;
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScore_number() {
		return score_number;
	}
	public void setScore_number(String score_number) {
		this.score_number = score_number;
	}
	public String getDelivery_time() {
		return delivery_time;
	}
	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}
	public String getDelivery_price() {
		return delivery_price;
	}
	public void setDelivery_price(String delivery_price) {
		this.delivery_price = delivery_price;
	}
	public String getPostage() {
		return postage;
	}
	public void setPostage(String postage) {
		this.postage = postage;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBusiness_hours() {
		return business_hours;
	}
	public void setBusiness_hours(String business_hours) {
		this.business_hours = business_hours;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
}
