/*
 * Reads one cookie value from a servlet request by name.
 */
package cn.nortavik.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Cookie工具
 */
public class CookieUtil {

	/** 按名称取cookie值，没有时返回null */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The first cookie whose name matches exactly, case included, wins; a request with
				// no cookies gives null.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
