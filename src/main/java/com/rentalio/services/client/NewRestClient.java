/*
 * Builds and sends one HTTP request through HttpURLConnection and keeps the outcome in fields for
 * the caller to read. A caller adds headers, query parameters or a body, calls execute, then reads
 * getResponse, getResponseCode and getErrorMessage. POST and PUT send the stored body and no query
 * string; GET and DELETE add the query string and send no body. Headers and query parameters are
 * removed as they are applied, so each request needs them added again, and any exception raised
 * while sending is stored and rethrown by execute.
 */
package com.rentalio.services.client;

import android.content.Context;
import android.os.Build;

import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class NewRestClient
{
	private Context mContext;
	private String urlString;
	private HashMap<String, String> mHeaders;
	private HashMap<String, String> mQueryParams;
	private int responseCode;
	private String message;
	private String response;
	private String mRequestbody;
	private Exception mRequestError;

	/**
	 * Timeouts are in milliseconds: 60000 is one minute for connecting and one for reading.
	 */
	private final int CTO_UGC_DATA_DOWNLOAD = 60000;
	private final int STO_UGC_DATA_DOWNLOAD = 60000;
	private final int LOGIN_CTO_UGC_DATA_DOWNLOAD = 60000;
	private final int LOGIN_STO_UGC_DATA_DOWNLOAD = 60000;
	private final int HTTP_REQUEST_TIMEOUT_CODE = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

	public NewRestClient(String url, Context context)
	{
		this.urlString = url;
		mContext = context;
		mHeaders = new HashMap<String, String>();
		mQueryParams = new HashMap<String, String>();
	}

	public String getUrl()
	{
		return this.urlString;
	}

	public void addHeader(String name, String value)
	{
		if (mHeaders != null)
		{
			mHeaders.put(name, value);
		}
	}

	public void addBody(String bodytype, String body)
	{
		mRequestbody = body;
	}

	public void execute(RequestMethod method) throws Exception
	{
		// Cleared first so an error left by an earlier call is not thrown again.
		mRequestError = null;
		fireRequest(method);
		if (mRequestError != null)
		{
			throw mRequestError;
		}
	}

	private void addHeaders(HttpURLConnection connection)
	{
		Set<Map.Entry<String, String>> entrySet = mHeaders.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();

		while (it.hasNext())
		{
			Map.Entry pair = it.next();
			connection.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
			// Removing each entry as it is applied empties mHeaders, so the next request sends
			// only headers added after this one.
			it.remove();
		}
	}

	public void setUrl(String url)
	{
		this.urlString = url;
	}

	private void addBody(HttpURLConnection connection)
	{
		try
		{
			DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
			dStream.writeBytes(mRequestbody);
			dStream.flush();
			dStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addQueryParams(String key, String value)
	{
		mQueryParams.put(key, value);
	}

	private String getQueryParams()
	{
		StringBuffer combinedParams = new StringBuffer();
		if (!mQueryParams.isEmpty())
		{
			combinedParams.append("?");
			Set<Entry<String, String>> entrySet = mQueryParams.entrySet();
			Iterator<Entry<String, String>> it = entrySet.iterator();

			while (it.hasNext())
			{
				Entry pair = it.next();
				// The first pair follows the question mark directly because the buffer length is
				// then 1; later pairs get an ampersand, so a=1 and b=2 give ?a=1&b=2, in HashMap
				// order. Only the values pass through Utils.escapeString.
				combinedParams.append(((combinedParams.length() > 1) ? "&" : "") + pair.getKey().toString() + "=" + Utils.escapeString(pair.getValue().toString()));
				it.remove();
			}
		}
		return combinedParams.toString();
	}

	private void addUserAgent(HttpURLConnection connection)
	{
		// Produces Kitaboo/<app_version_name>/android/<OS release>.
		connection.setRequestProperty("User-Agent", "Kitaboo" + "/" + mContext.getResources().getString(R.string.app_version_name) + "/" + "android" + "/" + Build.VERSION.RELEASE);
	}

	private boolean fireRequest(RequestMethod method)
	{
		HttpURLConnection urlConnection = null;

		try
		{
			URL url = null;
			URL urlGet = null;
			URLConnection urlConn;

			switch (method)
			{
			case POST:
			case PUT:
			{
				url = new URL(urlString);
				urlConn = url.openConnection();
				urlConnection = (HttpURLConnection) urlConn;
				urlConnection.setConnectTimeout(CTO_UGC_DATA_DOWNLOAD);
				urlConnection.setReadTimeout(STO_UGC_DATA_DOWNLOAD);
				urlConnection.setRequestMethod(method.name());
				urlConnection.setDoOutput(true);

				addUserAgent(urlConnection);
				addHeaders(urlConnection);
				// Getting the output stream connects, so method, timeouts and headers must all be
				// set before this call.
				addBody(urlConnection);
				break;
			}
			case GET:
			case DELETE:
			{
				urlGet = new URL(urlString + getQueryParams());
				urlConn = urlGet.openConnection();
				urlConnection = (HttpURLConnection) urlConn;
				urlConnection.setConnectTimeout(CTO_UGC_DATA_DOWNLOAD);
				urlConnection.setReadTimeout(STO_UGC_DATA_DOWNLOAD);
				addUserAgent(urlConnection);
				addHeaders(urlConnection);
				urlConnection.setRequestMethod(method.name());
				break;
			}
			default:
				break;
			}

			// Sends the request if it has not been sent yet. For statuses of 400 and above,
			// getInputStream below throws, and the catch stores that as the error that execute
			// rethrows.
			responseCode = urlConnection.getResponseCode();
			String containType = urlConnection.getContentType();

			InputStream instream;

			instream = urlConnection.getInputStream();

			response = convertStreamToString(instream);

			// An empty body leaves response as the empty string and ends with no stored error.
			if (!response.isEmpty())
			{
				if (containType.equalsIgnoreCase("application/xml"))
				{
					// An XML body with status 200 is wrapped so callers can read it as JSON: it
					// becomes {"responseCode":200,"xmlData":"<body text>"}.
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("responseCode", responseCode);
						jsonObject.put("xmlData", response);
						response = jsonObject.toString();
						return true;
					}
				}
				else
				{
					// Any other content type is parsed as JSON, and a body that is not JSON throws
					// and becomes the request error.
					JSONObject responce = new JSONObject(response);
					if (responce.has("responseCode") && responce.getString("responseCode").equalsIgnoreCase("200"))
					{
						return true;
					}
					else if ((responseCode == HttpURLConnection.HTTP_OK) && (!responce.has("responseCode")))
					{
						if (responseCode == HttpURLConnection.HTTP_OK)
						{
							JSONObject responce1 = new JSONObject(response);
							responce1.put("responseCode", responseCode);
							response = responce1.toString();
							return true;
						}
					}
					else
					{
						return false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			message = e.getMessage();
			mRequestError = e;
		}
		finally
		{
			// Runs on every path, including the early returns inside the try.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return false;
	}

	private String convertStreamToString(InputStream is)
	{
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// readLine strips the line ending and a newline is appended for each line, so CRLF
				// input comes back with plain newlines and a non-empty result ends in a newline.
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public String getErrorMessage()
	{
		return message;
	}

	public String getResponse()
	{
		return response;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

}
