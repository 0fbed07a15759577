/*
 * Finds the requesting client's address from a servlet request, and lists the addresses of this
 * host's network interfaces.
 */
package cn.nortavik.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * IP工具
 */
public class IpUtil {

	/** 客户端IP，经代理时取X-Forwarded-For的第一个 */
	public static String getClientIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.trim().length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			return request.getRemoteAddr();
		}
		return ip.split(",")[0].trim();
	}

	/** 本机所有网卡的IP */
	public static List<String> getListLocalHostIp() {
		List<String> ips = new ArrayList<String>();
		try {
			// Collects every address of every interface, loopback and IPv6 included, with no
			// filtering.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					ips.add(addr.getHostAddress());
				}
			}
		} catch (Exception e) {
			// 取不到时返回已取得的部分
		}
		return ips;
	}
}
