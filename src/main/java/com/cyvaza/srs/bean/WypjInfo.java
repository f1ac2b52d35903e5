/*
 * Plain holder of four strings: a username, a score, a content text and an id. Unlike the shopping
 * beans, it is not Serializable.
 */
package com.cyvaza.srs.bean;

public class WypjInfo {
	private String username;
	private String score;
	private String content;
	private String id;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
