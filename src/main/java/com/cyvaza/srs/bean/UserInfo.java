/*
 * Identity and profile strings of the logged-in user. user_id and token go with every
 * authenticated request in the settlement and booking screens. Logging out replaces the shared
 * instance with one whose id and token are empty strings.
 */
package com.cyvaza.srs.bean;

public class UserInfo {
	private String user_id;
	private String token;
	private String nicename;
	private String point;
	private String avater;
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getNicename() {
		return nicename;
	}
	public void setNicename(String nicename) {
		this.nicename = nicename;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getAvater() {
		return avater;
	}
	public void setAvater(String avater) {
		this.avater = avater;
	}
}
