/*
 * Sends GET and multipart POST requests with Apache Commons HttpClient to paths joined onto the
 * base domain in ApiPath.domain, reads the reply as text and maps it with Gson into ApiResponse.
 * Each request method builds a fresh client and method on every attempt and loops while fewer than
 * three failures are counted. On a non-200 status or an I/O failure, the code may set
 * ApiPath.domain to an entry of ReaderApplication.domains, so a switch made by one call carries
 * over to every later call. The user agent is built once and cached in a static field, and
 * readStream turns the response stream into a string.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.simple.JSONValue;

public class HttpApiClient {

	/**
	 * Built lazily by getUserAgent and shared by all requests.
	 */
	private static String userAgent;

	/**
	 * Example: release 10, model X and locale en_US give "/Android/10/X/en_US".
	 */
	private static String getUserAgent() {
		if (userAgent == null || userAgent == "") {
			String version = "/" + Build.VERSION.RELEASE;
			String model = "/" + Build.MODEL;
			String language = "/" + Locale.getDefault().toString();
			userAgent = "/Android" + version + model + language;
		}
		return userAgent;
	}

	/**
	 * Each attempt gets its own client with 15000 ms connection and socket timeouts and UTF-8
	 * content. HttpClient's retry handler also retries inside executeMethod, beneath the
	 * domain-switching loops below.
	 */
	private static HttpClient createHttpClient() {
		HttpClient httpClient = new HttpClient();

		httpClient.getParams().setCookiePolicy(
				"compatibility");
		httpClient.getParams().setParameter(
				"http.method.retry-handler",
				new DefaultHttpMethodRetryHandler());

		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
		httpClient.getHttpConnectionManager().getParams().setIntParameter(
				"http.socket.timeout",
				15000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(15000);

		httpClient.getParams().setContentCharset("UTF-8");

		return httpClient;
	}

	/**
	 * Sets a 15000 ms socket timeout on the method to match the client, plus Keep-Alive and the
	 * cached user agent.
	 */
	private static GetMethod createGetMethod(String url, String token, String userAgent) {
		GetMethod getMethod = new GetMethod(url);

		getMethod.getParams().setSoTimeout(15000);

		getMethod.setRequestHeader("Connection", "Keep-Alive");

		getMethod.setRequestHeader("User-Agent", userAgent);
		return getMethod;
	}

	private static PostMethod createPostMethod(String url, String token, String userAgent) {
		PostMethod postMethod = new PostMethod(url);

		postMethod.getParams().setSoTimeout(15000);

		postMethod.setRequestHeader("Connection", "Keep-Alive");

		postMethod.setRequestHeader("User-Agent", userAgent);
		return postMethod;
	}

	/**
	 * Example: "/book" with {id=5} becomes "/book?&id=5", and the final replace gives
	 * "/book?id=5". "/book?x=1" with the same map gives "/book?x=1&id=5". An empty map leaves a
	 * trailing "?".
	 */
	public static String appendQueryParams(String url, Map<String, Object> params) {
		StringBuilder urlStringBuilder = new StringBuilder(url);
		if (urlStringBuilder.indexOf("?") < 0) {
			urlStringBuilder.append('?');
		}

		for (String name : params.keySet()) {
			urlStringBuilder.append('&');
			urlStringBuilder.append(name);
			urlStringBuilder.append('=');
			urlStringBuilder.append(String.valueOf(params.get(name)));
		}

		return urlStringBuilder.toString().replace("?&", "?");
	}

	/**
	 * Always asks for the body to be mapped into ApiResponse.
	 */
	public static ApiResponse getJson(String url, Map<String, Object> params, boolean unescape,
			boolean purity) throws ApiException {
		return getJsonWithRetry(url, params, unescape, true, purity);
	}

	/**
	 * Returns null when no body was read. With withHeader false, the raw text is returned in
	 * Content. Otherwise the body is optionally re-serialized through json-simple and then mapped
	 * by Gson. purity is passed to readStream.
	 */
	public static ApiResponse getJsonWithRetry(String url, Map<String, Object> params,
			boolean unescape, boolean withHeader, boolean purity) throws ApiException {

		String responseBody = "";
		int errorCount = 0;// 错误后重试的计数
		String originUrl = url;
		String userAgent = getUserAgent();

		HttpClient httpClient = null;
		GetMethod httpMethod = null;

		do {
			try {
				// The URL is rebuilt from originUrl on each attempt, so it picks up any domain
				// switched by the previous failure. The noDomainPath value is sent without a
				// domain prefix.
				url = originUrl;
				if (!originUrl.equals(ApiPath.noDomainPath)) {
					url = ApiPath.domain + originUrl;
				}
				url = appendQueryParams(url, params);
				Log.i("3GBOOK", "加密完的url==>" + url);
				httpClient = createHttpClient();// 初始化client

				httpMethod = createGetMethod(url, null, userAgent);
				int statusCode = httpClient.executeMethod(httpMethod);
				Log.i("3GBOOK", "返回的状态码--->" + statusCode);

				// With a non-empty domain name at index errorCount, the domain is switched and the
				// loop retries. Example: the first non-200 selects domains[0], and the next
				// selects domains[1]. Otherwise the loop ends with an empty body, and the method
				// returns null.
				if (statusCode != 200) {
					if (ReaderApplication.domains != null && !ReaderApplication.domains.isEmpty()) {
						if (ReaderApplication.domains.get(errorCount).domain_name != null
								&& !ReaderApplication.domains.get(errorCount).domain_name.equals("")) {
							ApiPath.domain = ReaderApplication.domains.get(errorCount).domain_name;
							if (ReaderApplication.domains.size() == errorCount) {
								ApiPath.domain = ReaderApplication.domains.get(0).domain_name;
							}
							errorCount++;
							continue;
						}
					}
					break;
				} else {
					// The body is read only on status 200. The connection is not released in this
					// method.
					InputStream input = httpMethod.getResponseBodyAsStream();
					responseBody = readStream(input, "utf-8", purity);
					break;
				}
			} catch (HttpException e1) {
				// HttpException is caught before IOException because it is a subclass of
				// IOException. The third transport failure logs and throws, and earlier ones
				// switch domain and wait a second.
				errorCount++;
				Log.i("3GBOOK", "HttpException");
				if (errorCount >= 3) {
					ErrorLogger.log(e1);
					throw ApiException.http(e1);
				}
				// 切换域名
				try {
					switchDomain(errorCount);// 切换地址
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			} catch (IOException e) {
				errorCount++;
				Log.i("3GBOOK", "IOException");
				if (errorCount >= 3) {
					ErrorLogger.log(e);
					throw ApiException.io(e);
				}
				// 切换域名
				try {
					switchDomain(errorCount);// 切换地址
					Thread.sleep(1000);
				} catch (InterruptedException ex) {

				}
			} catch (Exception e) {
				// Other exceptions count as a failure but neither switch domain nor wait. After
				// three of them, the loop ends with an empty body and the method returns null
				// instead of throwing.
				ErrorLogger.log(e);
				errorCount++;
			}
		} while (errorCount < 3);

		if (responseBody == null || responseBody.equals("")) {
			return null;
		}
		Log.i("3GBOOK", "url_bookinfo:" + url);
		Log.i("3GBOOK", "response-->" + responseBody);
		// The body is returned unparsed in Content.
		if (!withHeader) {// 直接返回
			ApiResponse result = new ApiResponse();
			result.Content = responseBody;
			return result;
		}

		// If unescaping cannot parse the body, the raw text is kept and passed on to Gson.
		if (unescape) {
			Object value = JSONValue.parse(responseBody);
			if (value != null) {
				responseBody = value.toString();
			} else {
				Log.i("3GBOOK", "Exceptiom-->JSONValue.parse(responseBody)=null,没有json返回");
			}
		}

		Gson gson = new Gson();

		// A body that Gson cannot map is logged and yields null.
		ApiResponse result = null;
		try {
			result = gson.fromJson(responseBody, ApiResponse.class);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return result;
	}

	/**
	 * errorCount is 1 or 2 here, so it selects the second or third configured domain, or the
	 * first again when fewer are configured.
	 */
	private static void switchDomain(int errorCount) {
		// With no domains configured, retries go to the same domain again.
		if (ReaderApplication.domains != null && !ReaderApplication.domains.isEmpty()) {
			if (ReaderApplication.domains.size() <= errorCount) {
				// Only this fallback branch resets domainIndex.
				ReaderApplication.domainIndex = 0;
				ApiPath.domain = ReaderApplication.domains.get(0).domain_name;
			} else if (ReaderApplication.domains.get(errorCount).domain_name != null
					&& !ReaderApplication.domains.get(errorCount).domain_name.equals("")) {
				ApiPath.domain = ReaderApplication.domains.get(errorCount).domain_name;
			}
		}
	}

	/**
	 * Always keeps the body as read, with no json-simple pass.
	 */
	public static ApiResponse postForm(String url, Map<String, Object> params,
			Map<String, File> fileParams, boolean purity) throws ApiException {
		return postFormWithRetry(url, params, fileParams, false, purity);
	}

	public static ApiResponse postFormWithRetry(String url, Map<String, Object> params,
			Map<String, File> fileParams, boolean unescape, boolean purity) throws ApiException {

		String originUrl = url;
		String userAgent = getUserAgent();
		// The parts are built once, outside the retry loop, and every attempt reuses the same
		// array. Parameters go in the multipart body, not the URL.
		Part[] parts = new Part[(params == null ? 0 : params.size())
				+ (fileParams == null ? 0 : fileParams.size())];

		int i = 0;
		if (params != null) {
			for (String param : params.keySet()) {
				parts[i++] = new StringPart(param, String.valueOf(params.get(param)),
						"UTF-8");
			}
		}
		if (fileParams != null) {
			for (String file : fileParams.keySet()) {
				try {
					// A FileNotFoundException is logged, and the loop moves on to the next file.
					parts[i++] = new FilePart(file, fileParams.get(file));
				} catch (FileNotFoundException e) {
					ErrorLogger.log(e);
				}
			}
		}

		String responseBody = "";
		int errorCount = 0;
		HttpClient httpClient = null;
		PostMethod httpMethod = null;
		do {
			try {
				// Unlike GET, url is not reset first. For noDomainPath it stays the value passed
				// in.
				if (!originUrl.equals(ApiPath.noDomainPath)) {
					url = ApiPath.domain + originUrl;
				}
				httpClient = createHttpClient();
				httpMethod = createPostMethod(url, null, userAgent);
				// A new entity is wrapped around the shared parts for each attempt.
				httpMethod.setRequestEntity(new MultipartRequestEntity(parts, httpMethod.getParams()));
				int statusCode = httpClient.executeMethod(httpMethod);

				// Besides switching the domain, this path also increments domainIndex before
				// retrying.
				if (statusCode != 200) {
					Log.i("domain", "需要切换域名啦");
					if (ReaderApplication.domains != null && !ReaderApplication.domains.isEmpty()) {
						if (ReaderApplication.domains.get(errorCount).domain_name != null
								&& !ReaderApplication.domains.get(errorCount).domain_name.equals("")) {
							ApiPath.domain = ReaderApplication.domains.get(errorCount).domain_name;
							ReaderApplication.domainIndex++;
							if (ReaderApplication.domains.size() == errorCount) {
								ApiPath.domain = ReaderApplication.domains.get(0).domain_name;
							} else {
								errorCount++;
								continue;
							}
						}
					}
					break;

				} else {
					InputStream input = httpMethod.getResponseBodyAsStream();
					responseBody = readStream(input, "utf-8", purity);
					Log.i("domain", "不需要切换域名，正常");
					break;
				}

			} catch (HttpException e1) {
				errorCount++;
				if (errorCount >= 3) {
					ErrorLogger.log(e1);
					throw ApiException.http(e1);
				}
				// 切换域名
				try {
					switchDomain(errorCount);// 切换地址
					Thread.sleep(1000);
				} catch (InterruptedException ex) {

				}
			} catch (IOException e) {
				errorCount++;
				if (errorCount >= 3) {
					ErrorLogger.log(e);
					throw ApiException.io(e);
				}
				// 切换域名
				try {
					switchDomain(errorCount);// 切换地址
					Thread.sleep(1000);
				} catch (InterruptedException ex) {

				}
			} catch (Exception e) {
				// Unlike GET, other exceptions also throw on the third failure and wait a second
				// between attempts, without switching domain.
				errorCount++;
				if (errorCount >= 3) {
					ErrorLogger.log(e);
					throw ApiException.io(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {

				}
			} finally {
				// Runs after every attempt, including the successful one. The body has already
				// been copied into responseBody before the break.
				httpMethod.releaseConnection();
			}
		} while (errorCount < 3);

		// Parameters are appended only for the log line. The request carried them in the body.
		Log.i("3GBOOK", "ggggg----.>:" + (params == null ? url : appendQueryParams(url, params)));
		Log.i("3Gbook", "ggggg--->" + responseBody);
		// As for GET, a body that unescaping cannot parse is kept as it is.
		if (unescape) {
			Object value = JSONValue.parse(responseBody);
			if (value != null)
				responseBody = value.toString();
		}
		// A Gson from the builder is used here, not the default one used for GET.
		Gson gson = new GsonBuilder().create();

		// An empty body also reaches Gson here, whereas GET returns null before parsing.
		ApiResponse result = null;
		try {
			result = gson.fromJson(responseBody, ApiResponse.class);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return result;
	}

	/**
	 * Reads line by line: purity true ends each line with "\n", false joins lines directly.
	 * Example: "a\nb" becomes "a\nb\n" or "ab". A null input gives "", and an empty charset falls
	 * back to UTF-8. Read errors are logged, and whatever was read so far is returned.
	 */
	private static final String readStream(InputStream input, String charset, boolean purity) {
		if (input == null) {
			return "";
		}
		if (TextUtils.isEmpty(charset)) {
			charset = "utf-8";
		}

		StringBuilder inputSB = new StringBuilder();
		InputStreamReader inputSR = null;
		BufferedReader inputBR = null;
		try {
			inputSR = new InputStreamReader(input, charset);
			inputBR = new BufferedReader(inputSR);
			String readLine = null;
			while ((readLine = inputBR.readLine()) != null) {
				if (purity) {
					inputSB.append(readLine + "\n");
				} else {
					inputSB.append(readLine);
				}
			}
		} catch (UnsupportedEncodingException e) {
			ErrorLogger.log(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
		} finally {
			// The nested finally blocks try each close even if an earlier close throws.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				ErrorLogger.log(e);
			} finally {
				try {
					if (inputSR != null) {
						inputSR.close();
					}
				} catch (IOException e) {
					ErrorLogger.log(e);
				} finally {
					if (inputBR != null) {
						try {
							inputBR.close();
						} catch (IOException e) {
							ErrorLogger.log(e);
						}
					}
				}
			}
		}
		return inputSB.toString();
	}
}
