/*
 * Wraps the HTTP helper in string-based entry points: a JSON object string of post fields is
 * flattened into a String-to-String map, sent as a POST, and the response bytes become a String
 * that is printed, logged and returned. Each call builds its own HttpCommUtil, so calls share only
 * the static logger. Exceptions are caught rather than thrown: they come back as error text, or as
 * false for downloads.
 */
package com.talvovik.BDRHttpUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class BDRHttpUtil {

	private static Logger logger = LoggerUtil.GetLogger();
	
	public static void main(String[] args) {
		try {
			BDRHttpUtil bdrUtil = new BDRHttpUtil();
			// Runs a single POST with a fixed two-field JSON body, no proxy, port "0" and
			// encryption turned on.
			bdrUtil.BDRHttpUtilTest("dhd", "{\"DataLength\":"+"\"1910\"" +","+"\"partnerID\":"+"\" partner01@mail.example\""+"}", "", "0", "", "",true );

		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("$$$ Error in running vacuum :" + t.getMessage());
			logger.log(Level.ERROR,"$$$ Error in running http comm util :",t);
		}
	}

	@SuppressWarnings("unchecked")
	public String BDRHttpUtilTest(String serverUrl, String postFields, String proxyName, String port, String proxyUserName, String proxyPwd,boolean cryptoEnabled ) {

		HttpCommUtil commUtil = new HttpCommUtil();
		String dataStr = "";

		System.out.printf("\n\n Java Version: %s\n\n", System.getProperty("java.version"));
		try {
			Map<String, String> params = new HashMap<String, String>();
			// postFields must be a JSON object; a JSON array yields a JSONArray, and the failed
			// cast is caught below like any other exception.
			JSONObject jsnObj = (JSONObject) JSONSerializer.toJSON(postFields);
			for (Object keyObj : jsnObj.keySet()) {

				String key = (String) keyObj;
				// getString turns every value into its text form, so numbers or nested objects
				// reach the map as strings.
				String val = jsnObj.getString(key);
				params.put(key, val);
			}

			String url = serverUrl;
			
			System.out.println("proxyName :" +proxyName);
			logger.log(Level.INFO, "proxyName :" +proxyName);
			byte[] data = commUtil.FetchDataUsingHttpProtocol(url, HttpCommUtil.HttpMethodType.POST, params,cryptoEnabled, proxyName,port , proxyUserName, proxyPwd);

			if (data != null) {

				// Uses the platform default charset; a null response leaves the result as an empty
				// string.
				dataStr = new String(data);

			}

		} catch (Exception e) {

			e.printStackTrace();
			// Errors are returned as text rather than rethrown, so callers only see them by
			// reading the returned string.
			dataStr = "Exception occured : " + e.toString();
			logger.log(Level.ERROR, "Error occurred while accessing ", e);
		}
		System.out.println(dataStr);
		logger.log(Level.WARN, dataStr);
		return dataStr;

	}
	
	/**
	 * Unlike BDRHttpUtilTest, this passes both the parsed map and the raw JSON string to
	 * SendHttpRequest, together with snapTimeout.
	 */
	@SuppressWarnings("unchecked")
	public String HitRestApi(String serverUrl, String postFields ,String proxyName, String port, String proxyUserName, String proxyPwd,boolean cryptoEnabled, String snapTimeout) {

		HttpCommUtil commUtil = new HttpCommUtil();
		String dataStr = "";

		System.out.printf("\n\n Java Version: %s\n\n", System.getProperty("java.version"));
		System.out.printf("\n\n HitRestAPI n\n");
		try {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject jsnObj = (JSONObject) JSONSerializer.toJSON(postFields);
			for (Object keyObj : jsnObj.keySet()) {

				String key = (String) keyObj;
				String val = jsnObj.getString(key);
				params.put(key, val);
				System.out.printf("\n\n key %s", key);
				System.out.printf("\n\n val %s", val);
			}

			String url = serverUrl;
			
			System.out.println("proxyName :" +proxyName);
			logger.log(Level.WARN, "proxyName :" +proxyName);
			byte[] data = commUtil.SendHttpRequest(url, HttpCommUtil.HttpMethodType.POST, params, postFields, cryptoEnabled, proxyName,port , proxyUserName, proxyPwd ,snapTimeout );

			if (data != null) {

				dataStr = new String(data);

			}

		} catch (Exception e) {

			e.printStackTrace();
			dataStr = "Exception occured : " + e.toString();
			logger.log(Level.ERROR, "Exception occurred : ", e);
		}
		System.out.println(dataStr);
		logger.log(Level.WARN, dataStr);
		return dataStr;

	}
	
	/**
	 * Delegates the download and turns any exception into a false result after logging it.
	 */
	public boolean DownloadFileFromUrl(String url,String fileName,int connectTimeOutInSeconds,int readTimeOutInSeconds){
		
		boolean downloadFileStatus = false;
		try {
			HttpCommUtil commUtil = new HttpCommUtil();
			downloadFileStatus = commUtil.DownloadFileFromUrl(url, fileName, connectTimeOutInSeconds, readTimeOutInSeconds);
			
		} catch (Exception ex) {
		
			logger.log(Level.ERROR, "Error thrown while calling DownloadFileFromUrl:::::"+ ex.getMessage());
			downloadFileStatus = false;
		}
		return downloadFileStatus;
	}
	
	public String HitRestAPIWithURLContruction(String a_strIPAddress, String a_strPostField, String a_strPort, String a_strEndPoint){
		
		// Builds a plain HTTP URL from the server address, port and endpoint.
		UrlBuilder.Url.Builder builder = new UrlBuilder.Url.Builder().withUrlType(UrlBuilder.Url.UrlType.HTTP).withServerName(a_strIPAddress).withPortNumber(a_strPort)
        .withEndPointName(a_strEndPoint);
        String l_strUrl = builder.build().toUrlString();
        
        // The IP address is also passed in the proxyName position, with port "0", empty proxy
        // credentials, encryption off and a timeout of "300".
        return HitRestApi(l_strUrl, a_strPostField,a_strIPAddress , "0", "", "", false, "300"); 
		
	}


}
