/*
 * Plain string holder for one listed item: a title, a full image path, a thumbnail path, an id and
 * a nums value kept as text. It is not Serializable, so it cannot go into an Intent extra on its
 * own.
 */
package com.cyvaza.srs.bean;

public class XhdgTuijianInfo {
	private String title;
	private String img_path;
	private String id;
	private String nums;
	private String thumb_path;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
}
