/*
 * Accepts every hostname and session by always returning true when installed as a
 * HostnameVerifier.
 */
package cn.nortavik.pub.comm.httpHelper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 跳过主机名验证的类
 *
 */
public class TrustAnyHostnameVerifier implements HostnameVerifier{
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
