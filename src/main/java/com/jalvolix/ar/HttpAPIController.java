/*
 * Static, blocking GET and POST helpers that report the whole body to success on HTTP 200 and call
 * fail on any other code or exception. The Content-Type header chooses how params are encoded:
 * application/json builds a JSON object, form-urlencoded joins key=value pairs with "&", and any
 * other type leaves them empty. Non-JSON params are appended straight to the URL with no "?"
 * added, so the caller's URL must already end where they belong; POST also writes the same string
 * as its body.
 */
package com.jalvolix.ar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class that http client
 */
public class HttpAPIController{

	public static void Get(final String _url, final HashMap<String, String> headers, final HashMap<String, String> params, final int timeout, final HttpAPIControllerListener listener) {
		StringBuffer sbParams = new StringBuffer();

		boolean isJsonParams = false;

		if (params == null) {
			sbParams.append("");
		}else if(headers.containsKey("Content-Type")){
			if ("application/json".equals(headers.get("Content-Type"))) {
				isJsonParams = true;
				JSONObject json = new JSONObject(params);
				sbParams.append(json.toString());
			}else if ("application/x-www-form-urlencoded".equals(headers.get("Content-Type"))) {
				Iterator<?> it = params.entrySet().iterator();
				boolean isFirst = true;
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					if (isFirst == false)
						sbParams.append("&");

					sbParams.append(key).append("=").append(value);
					// isFirst turns false after the first pair when there are two or more, so
					// {a:1, b:2} gives "a=1&b=2" and a single pair gives "a=1"; values are
					// appended as given.
					if (isFirst && params.size() >= 2) isFirst = !isFirst;

				}
			}
		}

		try {
			String url = _url;
			if(isJsonParams == false) {
				url = _url + sbParams.toString();
			}

			URL u = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);

			Iterator<?> iterator = headers.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> set = (Map.Entry<String, String>) iterator.next();
				urlConnection.setRequestProperty(set.getKey(), set.getValue());
			}

			int responseCode = urlConnection.getResponseCode();


			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader inputReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String inputLine;

				String result = "";

				// readLine drops line breaks, so a multi-line body arrives joined into one string.
				while ((inputLine = inputReader.readLine()) != null) {
					result += inputLine;
				}
				inputReader.close();
				listener.success(result);
			}else{
				listener.fail();
			}

		} catch (Exception e) {
			listener.fail();
		}
	}

	public static void Post(final String _url, final HashMap<String, String> headers, final HashMap<String, String> params, final int timeout, final HttpAPIControllerListener listener) {
		StringBuffer sbParams = new StringBuffer();
		boolean isJsonParams = false;

		if (params == null) {
			sbParams.append("");
		}else if(headers.containsKey("Content-Type")){
			if ("application/json".equals(headers.get("Content-Type"))) {
				isJsonParams = true;
				JSONObject json = new JSONObject(params);
				sbParams.append(json.toString());
			}else if ("application/x-www-form-urlencoded".equals(headers.get("Content-Type"))) {
				Iterator<?> it = params.entrySet().iterator();
				boolean isFirst = true;
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					if (isFirst == false)
						sbParams.append("&");

					sbParams.append(key).append("=").append(value);
					if (isFirst && params.size() >= 2) isFirst = !isFirst;
				}
			}
		}

		try {
			String url;

			if(isJsonParams == true) {
				url = _url;
			}else{
				url = _url + sbParams.toString();
			}

			Log.d("MaxstAR", url);

			URL u = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();

			// setDoOutput is needed before getOutputStream below can send the body.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);

			Iterator<?> iterator = headers.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> set = (Map.Entry<String, String>) iterator.next();
				urlConnection.setRequestProperty (set.getKey(), set.getValue());
			}

			String str = sbParams.toString();

			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(str.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();

			int responseCode = urlConnection.getResponseCode();
			// Only 200 counts as success; for example, 201 goes to fail.
			if(responseCode == HttpURLConnection.HTTP_OK){
				BufferedReader inputReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String inputLine;

				String result = "";

				while ((inputLine = inputReader.readLine()) != null) {
					result += inputLine;
				}
				inputReader.close();
				listener.success(result);
			}else{
				listener.fail();
			}
		} catch (Exception e) {
			Log.d("MaxstAR", "Die!");
			listener.fail();
		}
	}
}
