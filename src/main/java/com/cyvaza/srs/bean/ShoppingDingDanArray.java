/*
 * Serializable holder for one ordered goods line: an id, a title, a quantity string and two image
 * paths. SettlementCenterActivity reads the title, number and thumb_path of each line to build its
 * goods rows, and ShoppingInfo extends it with cart and store fields.
 */
package com.cyvaza.srs.bean;

import java.io.Serializable;

public class ShoppingDingDanArray implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String number;
	private String img_path;
	private String thumb_path;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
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
