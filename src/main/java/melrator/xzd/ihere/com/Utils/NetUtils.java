/*
 * Runs blocking HTTP requests on a worker thread and reports each result back on the main thread.
 * requestApi and requestUrl must be called from the main thread; they create a Handler there,
 * start a thread that calls httpRequest, and send the result in a Message under the key "result"
 * with the caller's what code. httpRequest returns the body text, the status code as a string for
 * non-200 replies, or "fails" on an exception. Because of that, handleMessage treats "fails", an
 * empty string or an all-digit string as failure.
 */
package melrator.xzd.ihere.com.Utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络操作工具类 <br>
 * 描 述：操作网络请求相关 <br>
 */
public class NetUtils {

	/**
	 * 网络请求通用接口，回调结果
	 */
	public interface ResultCallback {
		/**
		 * what echoes the code given to the request; json is the response body.
		 */
		void onSuccess(int what, String json);

		/**
		 * Receives "fails", "", an HTTP status code such as "404", or an exception message, with
		 * what set to 5 when the worker thread itself throws.
		 */
		void onFailure2(int what, String json);
	}

	/**
	 * 请求api接口中心消息
	 */
	@SuppressLint("HandlerLeak")
	public static void requestApi(final int what, final ResultCallback callback, final String params) {
		// Called from another thread, it returns without running any callback. The no-argument
		// Handler below binds to the current thread's Looper, which is why the main thread is
		// required.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			// 如果不是主线程中操作
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				try {
					//接口返回失败结果或数字。
					if ("fails".equals(result) || "".equals(result) || TextUtils.isDigitsOnly(result) || NetUtils.isNumeric(result)) {
						callback.onFailure2(msg.what,result);
					}else {
						callback.onSuccess(msg.what, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure2(msg.what,e.getMessage());
				}
			}
		};
		// 新起线程处理网络请求
		new Thread() {
			@Override
			public void run() {
				try {
					String result = httpRequest(ServerSetting.apply("http://m.campus.example/api_abc/api-center.php"), params);
					if (callback != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						msg.setData(bundle);
						msg.what = what;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// This callback runs on the worker thread, not the main thread.
					callback.onFailure2(5, e.toString());
				}
			}
		}.start();
	}
	//判断字符串是否是数字
		public static boolean isNumeric(String str) {
			// [0-9]* also matches the empty string. Only ASCII digits count, so "12a" returns
			// false.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (!isNum.matches()) {
				return false;
			}
			return true;
		}

	/**
	 * 网络请求消息
	 */
	public static void requestUrl(final int what, final ResultCallback callback, final String params, final String url) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			// 如果不是主线程中操作
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				try {
					//接口返回失败结果或数字。
					if ("fails".equals(result) || "".equals(result) || TextUtils.isDigitsOnly(result)) {
						callback.onFailure2(msg.what,result);
					}else {
						callback.onSuccess(msg.what, result);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure2(msg.what,e.getMessage());
				}
			}
		};
		// 新起线程处理网络请求
		new Thread() {
			@Override
			public void run() {
				try {
					String result = httpRequest(url, params);
					if (callback != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						msg.setData(bundle);
						msg.what = what;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					callback.onFailure2(5, e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 网络请求
	 */
	public static String httpRequest(String url, String params) {
		PrintWriter out = null;
		BufferedReader in = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL realurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realurl.openConnection();
			// 设置连接
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			// 模拟用户设备型号
			conn.setRequestProperty("user-agent", String.format("%s/%s (Linux; Android %s; %s Build/%s)", AppConfig.appPackage, AppConfig.versionName, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Each timeout is 10 seconds; a timeout throws, so the method returns "fails".
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			// 发送POST请求参数
			if (params != null && !params.trim().equals("")) {
				out = new PrintWriter(conn.getOutputStream());
				out.print(params);
				out.flush();
			}
			// 读取响应码
			int responseCode = conn.getResponseCode();
			// Any other code, for example 500, is returned as the text "500" with no body read.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 输入流
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				conn.disconnect();
				return "" + responseCode;
			}
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also covers a malformed URL or a failed connection. The finally block still runs
			// before this value is returned.
			return "fails";
		} finally {
			// 使用finally块来关闭输入流
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}

}
