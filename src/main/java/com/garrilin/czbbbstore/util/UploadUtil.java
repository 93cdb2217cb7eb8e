/*
 * Sends a multipart POST built from named content bodies and returns the response body decoded as
 * UTF-8, or an empty string if anything fails. Each call builds its own client. main shows a
 * manual run uploading one image file.
 */
package com.garrilin.czbbbstore.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadUtil {
	private static String CHARSET = "UTF-8";

	@SuppressWarnings("deprecation")
	public static String doUpload(String url, Map<String, ContentBody> contentBodies) {
		String result = "";
		// A new client per call with a 10 s connect and 60 s read timeout; nothing is shared
		// between calls.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		httpclient.setParams(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			
			// A null map sends an empty multipart body.
			if (contentBodies != null) {
				// Parts are added in the map's iteration order, which a HashMap does not fix.
				for (String key : contentBodies.keySet()) 
					reqEntity.addPart(key, contentBodies.get(key));
			}

			post.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(post);
			HttpEntity entity = response.getEntity();
			// The status code is not checked, so an error page body is returned like any other
			// result.
			result = EntityUtils.toString(entity, CHARSET);
		} catch (Exception e) {
			// Exceptions are only printed, leaving the result empty, so a failure looks the same
			// as an empty response.
			e.printStackTrace();
		}
		return result;
	}
	
	public static void main(String[] args) {
		System.out.println("@@@");
		Map<String, ContentBody> contentBodie = new HashMap<String, ContentBody>();
		// Builds one file part named "img" and prints the server's reply.
		contentBodie.put("img", new FileBody(new File("C://Data/img00.jpg")));
		String result = UploadUtil.doUpload("http://upload.example/resx/upload", contentBodie);
		System.out.println(result);
	}
}
