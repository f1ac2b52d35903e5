/*
 * Keeps the process-wide Application object in a static field and holds the current UserInfo in
 * memory for other code to read and replace.
 */
package com.cyvaza.srs.tools;

import com.cyvaza.srs.bean.UserInfo;

public class Application extends android.app.Application{
	private static Application instance;//本例的唯一Application对象

	
	private UserInfo userinfo;
	
	
	public UserInfo getUserInfo() {
		return userinfo;
	}

	public void setUserInfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the system has run onCreate.
		instance = this;
	}

	public static Application getInstance() {
        return instance;
    }
}
