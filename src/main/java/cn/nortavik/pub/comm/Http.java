/*
 * Sends one HTTP or HTTPS request to a URL and returns the response body as a string. The public
 * sendGet and sendPost helpers call send, which defaults the charset. _send turns the method into
 * GET or POST and picks the transport by URL scheme. _sendHttp and _sendHttps open the connection,
 * move a POST query string into a form-encoded body and read the reply. Non-200 responses and
 * exceptions are logged and reported through AreaErr.raise with code eSys0009.
 */
package cn.nortavik.pub.comm;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaErr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class Http {
	private static final String HTTP_METHOD_POST = "POST";
	private static final String HTTP_METHOD_GET = "GET";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * A charSet that Tools.isStrEmpty reports as empty becomes UTF-8 before dispatch, so the
	 * methods below it receive a charset name.
	 */
	public static String send(String url, String method, String charSet) {
		
		if (Tools.isStrEmpty(charSet)){
			charSet = DEFAULT_CHARSET;
		}
		
		return _send(url, method, charSet);
	}
	
	private static String _send(String url, String method, String charSet) {
		String body = "";
		
		// Any method other than GET, ignoring case, is treated as POST; a null method also becomes
		// POST because equalsIgnoreCase(null) returns false.
		String httpMethod = HTTP_METHOD_GET;
		if (!httpMethod.equalsIgnoreCase(method)){
			httpMethod = HTTP_METHOD_POST;
		}
		
		if (url.trim().toLowerCase().indexOf("https")==0){
			body = _sendHttps(url, httpMethod, charSet);
		}else{
			body = _sendHttp(url, httpMethod, charSet);
		}
		
		return body;
	}

	private static String _sendHttp(String url, String method, String charSet) {
		String body = "";
		HttpURLConnection httpConn = null;
		try {
			String timeOut = Config.xpathVal("/nortavik/app/httpTimeOut/text()","300");
			
			// The timeout is read from config in seconds with a default of 300. A value of "60"
			// gives 60000 ms for both connect and read, while "0" or "abc" falls back to 300000
			// ms.
			int iTimeOut = 300;
			try{
				int parsed = Integer.parseInt(timeOut);
				if (parsed > 0) {
					iTimeOut = parsed;
				}
			}catch(Exception e){
				iTimeOut = 300;
			}
			
			//--------------------------
			// 判断参数
			//--------------------------
			String data = "";
			String uri = url;
			if (HTTP_METHOD_POST.equalsIgnoreCase(method)) {
				int pos = url.indexOf("?");
				if (pos > 0) {
					uri = url.substring(0, pos);
					if (url.length() > pos + 1) {
						data = url.substring(pos + 1);
					}
				}				
			}

			URL someUrl = new URL(uri);
			URLConnection conn = someUrl.openConnection();

			httpConn = (HttpURLConnection) conn;
			httpConn.setConnectTimeout(iTimeOut * 1000); // 连接超时 秒
			httpConn.setReadTimeout(iTimeOut * 1000); // 读取结果超时 秒

			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded; charset=" + charSet);
			//--------------------------
			// 发送参数
			//--------------------------
			if (HTTP_METHOD_POST.equalsIgnoreCase(method)) {
				// Content-Length counts encoded bytes, not chars. A POST with no data is sent as
				// GET.
				httpConn.setRequestProperty("Content-Length", String.valueOf(data.getBytes(charSet).length));
				if (data.length()>0){
					httpConn.setRequestMethod(HTTP_METHOD_POST);

					OutputStream o = httpConn.getOutputStream();
					o.write(data.getBytes(charSet));
					o.flush();
					o.close();
				}else{
					httpConn.setRequestMethod(HTTP_METHOD_GET);
				}
			}else{
				httpConn.setRequestMethod(HTTP_METHOD_GET);
			}
			
			// Only 200 is read as success. Any other status is logged with its response message
			// and raised as eSys0009 with the status as text.
			int status = httpConn.getResponseCode();
			if (status == 200) {
				// 解析返回内容
				InputStreamReader in = Tools.skipUtfDom(httpConn.getInputStream(), charSet);

				BufferedReader rd = new BufferedReader(in);
				StringBuffer buff = new StringBuffer();
				int c;
				// The body is read one char at a time until end of stream, through the reader that
				// Tools.skipUtfDom builds with charSet.
				while ((c = rd.read()) != -1) {
					buff.append((char) c);
				}
				body = buff.toString();

				rd.close();
				in.close();				
			}else{
				Log.print("发送请求失败["+method+"]["+status+"]:"+url);
				Log.print(httpConn.getResponseMessage());
				AreaErr.raise("eSys0009", status + "");
			}
		} catch (Exception e) {
			Log.print("发送请求失败["+method+"]:"+url);
			AreaErr.raise("eSys0009", e, "");
		}finally {
			// disconnect runs on success and failure alike, releasing the connection.
			if (httpConn != null) {
				httpConn.disconnect();
				httpConn = null;
			}
		}

		return body;
	}
	
	/**
	 * Repeats _sendHttp step for step, differing only in the HttpsURLConnection cast, so an edit
	 * to one needs the same edit in the other.
	 */
	private static String _sendHttps(String url, String method, String charSet) {
		String body = "";
		HttpsURLConnection httpConn = null;
		try {
			String timeOut = Config.xpathVal("/nortavik/app/httpTimeOut/text()","300");
			
			int iTimeOut = 300;
			try{
				int parsed = Integer.parseInt(timeOut);
				if (parsed > 0) {
					iTimeOut = parsed;
				}
			}catch(Exception e){
				iTimeOut = 300;
			}
			
			//--------------------------
			// 判断参数
			//--------------------------
			String data = "";
			String uri = url;
			if (HTTP_METHOD_POST.equalsIgnoreCase(method)) {
				int pos = url.indexOf("?");
				if (pos > 0) {
					uri = url.substring(0, pos);
					if (url.length() > pos + 1) {
						data = url.substring(pos + 1);
					}
				}				
			}

			URL someUrl = new URL(uri);
			// The cast below holds because _send routes only URLs starting with https here.
			URLConnection conn = someUrl.openConnection();

			// 使用默认的证书与主机名校验
			httpConn = (HttpsURLConnection) conn;
			httpConn.setConnectTimeout(iTimeOut * 1000); // 连接超时 秒
			httpConn.setReadTimeout(iTimeOut * 1000); // 读取结果超时 秒

			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded; charset=" + charSet);
			//--------------------------
			// 发送参数
			//--------------------------
			if (HTTP_METHOD_POST.equalsIgnoreCase(method)) {
				httpConn.setRequestProperty("Content-Length", String.valueOf(data.getBytes(charSet).length));
				if (data.length()>0){
					httpConn.setRequestMethod(HTTP_METHOD_POST);

					OutputStream o = httpConn.getOutputStream();
					o.write(data.getBytes(charSet));
					o.flush();
					o.close();
				}else{
					httpConn.setRequestMethod(HTTP_METHOD_GET);
				}
			}else{
				httpConn.setRequestMethod(HTTP_METHOD_GET);
			}
			
			int status = httpConn.getResponseCode();
			if (status == 200) {
				// 解析返回内容
				InputStreamReader in = Tools.skipUtfDom(httpConn.getInputStream(), charSet);

				BufferedReader rd = new BufferedReader(in);
				StringBuffer buff = new StringBuffer();
				int c;
				while ((c = rd.read()) != -1) {
					buff.append((char) c);
				}
				body = buff.toString();

				rd.close();
				in.close();				
			}else{
				Log.print("发送请求失败["+method+"]["+status+"]:"+url);
				Log.print(httpConn.getResponseMessage());
				AreaErr.raise("eSys0009", status + "");
			}
		} catch (Exception e) {
			Log.print("发送请求失败["+method+"]:"+url);
			AreaErr.raise("eSys0009", e, "");
		}finally {
			if (httpConn != null) {
				httpConn.disconnect();
				httpConn = null;
			}
		}

		return body;
	}
	/**
	 * POST 方式访问 URL
	 * 
	 * @param url
	 * @param charSet
	 * @return 返回报文
	 */
	public static String sendPost(String url, String charSet) {
		// The given charSet still passes through send's empty check, so null yields UTF-8.
		return send(url, HTTP_METHOD_POST, charSet);
	}

	/**
	 * POST 方式访问 URL，指定 UTF-8 的头
	 * 
	 * @param url
	 * @return 返回报文
	 */
	public static String sendPost(String url) {
		return send(url, HTTP_METHOD_POST, DEFAULT_CHARSET);
	}

	/**
	 * GET 方式访问 URL
	 * 
	 * @param url
	 * @param charSet
	 * @return 返回报文
	 */
	public static String sendGet(String url, String charSet) {
		return send(url, HTTP_METHOD_GET, charSet);
	}

	/**
	 * GET 方式访问 URL，指定 UTF-8 的头
	 * 
	 * @param url
	 * @return 返回报文
	 */
	public static String sendGet(String url) {
		return send(url, HTTP_METHOD_GET, DEFAULT_CHARSET);
	}

}
