/*
 * Builds the JSON request objects sent to a table-oriented backend, signs them, and unpacks
 * table-shaped JSON responses. The build* methods put cmd, a table name and tag, and a cond, data
 * or page payload into a new JSONObject. addSession then adds sid and key from the MyApplication
 * given to the constructor. buildSignedQuery turns such an object into a request=…&time=…&sign=…
 * query, whose signature is an HmacUtils HMAC over the URL-encoded request and time. On the
 * response side, getColumnIndexMap and parseRows read results.Cols and results.Data, and getCell
 * joins the two to look up a value by column name.
 */
package melrator.xzd.ihere.com.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import melrator.xzd.ihere.com.Application.MyApplication;

public class RequestHelper {

	private final String tableNameKey = "tableName";

	private final String tableTagKey = "tableTag";

	MyApplication application;

	public RequestHelper(MyApplication mya) {
		application = mya;
	}

	/**
	 * Maps each column's field name, taken from index 3 of its entry in results.Cols, to that
	 * column's position. A record_count of 0 or a JSON error leaves the map empty or partly
	 * filled, and a duplicated field name keeps the later position.
	 */
	public HashMap<String, Integer> getColumnIndexMap(String jsonString) {
		HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
		JSONObject jsonObject = null;
		JSONArray dataArray = null, colsArray = null;
		JSONArray oneColArray = null;
		int record_count = 0;
		String fieldNameString = "";
		try {
			jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject("results");
			record_count = jsonObject.getInt("record_count");
			if (record_count != 0) {
				dataArray = jsonObject.getJSONArray("Data");
				colsArray = jsonObject.getJSONArray("Cols");
				for (int i = 0; i < colsArray.length(); i++) {
					oneColArray = (JSONArray) colsArray.opt(i);
					fieldNameString = oneColArray.optString(3); // a field name
					indexMap.put(fieldNameString, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexMap;
	}

	/**
	 * Copies results.Data into a record_count by columnCount grid of strings; columnCount comes
	 * from the caller, and optString gives "" for cells past a row's end. With zero records the
	 * grid is empty, and an error midway leaves it partly filled.
	 */
	public String[][] parseRows(int columnCount, String jsonString) {
		String[][] mDatas = new String[0][0];
		JSONObject jsonObject = null;
		JSONArray dataArray = null;
		int record_count = 0;

		try {
			jsonObject = new JSONObject(jsonString);
			jsonObject = jsonObject.getJSONObject("results");
			record_count = jsonObject.getInt("record_count");
			if (record_count != 0) {
				dataArray = jsonObject.getJSONArray("Data");

				mDatas = new String[record_count][columnCount];
				JSONArray oneRecordArray = null;
				for (int i = 0; i < record_count; i++) {
					oneRecordArray = (JSONArray) dataArray.opt(i);
					for (int j = 0; j < columnCount; j++) {
						mDatas[i][j] = oneRecordArray.optString(j);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDatas;
	}

	public String getCell(HashMap<String, Integer> indexMap,
			String[][] mDatas, int row, String columnName) {
		return getCellValue(mDatas, row, getColumnIndex(indexMap, columnName));
	}

	/**
	 * A column of -1, the miss value from getColumnIndex, gives null; row is not range-checked.
	 */
	public String getCellValue(String[][] mDatas, int row, int column) {
		String cellValString = null;
		if (column != -1) {
			cellValString = mDatas[row][column];
		}
		return cellValString;
	}

	public int getColumnIndex(HashMap<String, Integer> indexMap,
			String columnName) {
		int columnIndex = -1;
		try {
			// For a missing name, get returns null and unboxing it throws, so the catch leaves -1.
			columnIndex = indexMap.get(columnName);
		} catch (Exception e) {
			// java.lang.NullPointerException
		}
		return columnIndex;
	}

	/**
	 * Signs paramsString&timeString: the text is URL-encoded with + turned into %20, HMACed with
	 * the literal key, and Base64-encoded by Base64Encoder. It is then URL-encoded again and
	 * returned as an &sign= fragment to append.
	 */
	public String signParams(String paramsString, String timeString) {

		String secretKeyString = "<SIGN_SECRET_A>";
		byte[] dataBytes = HmacUtils.hmac(
				URLEncoder.encode(paramsString + "&" + timeString).replace("+",
						"%20"), secretKeyString);

		String encryptedString = "&sign="
				+ URLEncoder.encode(new Base64Encoder().encode(dataBytes));

		return encryptedString;
	}

	/**
	 * Signs the URL-encoded text request=<json>&time=<time>, with + replaced by %20. It then emits
	 * request, time and sign, each URL-encoded on its own. Any exception yields an empty string.
	 */
	public String buildSignedQuery(JSONObject jsonObject) {
		String queryString = null;
		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String requestString = toJsonString(jsonObject);

			String timeString = dateFormat.format(new Date());

			String requestParms = "request=" + requestString;
			String timeParms = "&time=" + timeString;

			byte[] dataBytes = HmacUtils.hmac(
					URLEncoder.encode(requestParms + timeParms).replace("+",
							"%20"), "<SIGN_SECRET_B>");

			String signEcodeStr = URLEncoder.encode(new Base64Encoder()
					.encode(dataBytes));

			queryString = "request=" + URLEncoder.encode(requestString)
					+ "&time=" + URLEncoder.encode(timeString) + "&sign="
					+ signEcodeStr;

		} catch (Exception e) {
			queryString = "";
		}

		return queryString;
	}

	public String getCurrentTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String timeString = dateFormat.format(new Date());
		return timeString;
	}

	/**
	 * Same signature as buildSignedQuery but over a caller-supplied timeString, so the caller can
	 * send that exact time with it; errors give "".
	 */
	public String computeSignatureAt(String timeString, JSONObject jsonObject) {
		String sign = "";
		try {

			String requestString = "request=" + toJsonString(jsonObject);
			String valueString = "&time=" + timeString;

			byte[] dataBytes = HmacUtils.hmac(
					URLEncoder.encode(requestString + valueString).replace("+",
							"%20"), "<SIGN_SECRET_B>");
			sign = URLEncoder.encode(new Base64Encoder().encode(dataBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	/**
	 * Signs with the current time formatted to the second; that time is not returned to the
	 * caller.
	 */
	public String computeSignature(JSONObject jsonObject) {

		String sign = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String requestString = toJsonString(jsonObject);

			String timeString = dateFormat.format(new Date());

			String requestParms = "request=" + requestString;
			String timeParms = "&time=" + timeString;
			byte[] dataBytes = HmacUtils.hmac(
					URLEncoder.encode(requestParms + timeParms).replace("+",
							"%20"), "<SIGN_SECRET_B>");
			sign = URLEncoder.encode(new Base64Encoder().encode(dataBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * A null object, or any failure in toString, yields "".
	 */
	public String toJsonString(JSONObject jsonObject) {

		String jsonString = "";
		try {
			jsonString = jsonObject.toString();
		} catch (Exception e) {
		}
		return jsonString;
	}

	/**
	 * Sets or replaces cond; JSON errors are swallowed and the object is returned as it stood.
	 */
	public JSONObject putCond(JSONObject jsonObject, JSONObject condJsonObject) {
		try {
			jsonObject.put("cond", condJsonObject);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	public JSONObject putData(JSONObject jsonObject, JSONObject condJsonObject) {
		try {
			jsonObject.put("data", condJsonObject);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * Takes alternating name and value arguments, so ("a","1","b","2") gives {"a":"1","b":"2"}.
	 * The loop advances i twice per pass, so an odd count makes the last ++i read past the end and
	 * throw ArrayIndexOutOfBoundsException, which is not caught.
	 */
	public JSONObject buildJson(String... nameValues) {
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < nameValues.length; i++) {
			String name = nameValues[i];
			String value = nameValues[++i];
			try {
				jsonObject.put(name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	public JSONObject putPage(JSONObject jsonObject, JSONObject pageJsonObject) {
		try {
			jsonObject.put("page", pageJsonObject);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * 构建获取某项表格的json请求，cond放在data下
	 * 
	 * @param grade_interest
	 *            表名前缀，{@code null}则不加前缀
	 */
	public JSONObject buildTableRequest(String cmd, String tableName,
			String grade_interest, JSONObject cond) {
		// The table name is tableName alone when grade_interest is null, otherwise
		// grade_interest_tableName; for example, g1 and score give g1_score with tag fzsz_score.
		// Any exception, including one from addSession, is dropped silently and the partly built
		// object is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);

			if (grade_interest == null) {
				jsonObject.put(tableNameKey, tableName);
			} else {
				jsonObject.put(tableNameKey, grade_interest + "_" + tableName);
			}
			jsonObject.put(tableTagKey, "fzsz_" + tableName);
			jsonObject = putData(jsonObject, cond);
			addSession(jsonObject);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * 构建dy_表名，并携带分页信息
	 */
	public JSONObject buildPagedTableRequest(String cmd, String tableName,
			String grade_interest, JSONObject cond, JSONObject page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);

			// Three cases: null adds the dy_ prefix, an empty string uses tableName bare, and
			// anything else joins with an underscore.
			if (grade_interest == null) {
				jsonObject.put(tableNameKey, "dy_" + tableName);
			} else if (grade_interest.isEmpty()) {
				jsonObject.put(tableNameKey, tableName);
			} else {
				jsonObject.put(tableNameKey, grade_interest + "_" + tableName);
			}
			jsonObject.put(tableTagKey, "fzsz_" + tableName);
			jsonObject = putCond(jsonObject, cond);
			addSession(jsonObject);
			// page is set after addSession, so an exception there leaves page out.
			jsonObject.put("page", page);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * 构建dy_表名
	 */
	public JSONObject buildDyTableRequest(String cmd, String tableName,
			String grade_interest, JSONObject cond) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);

			if (grade_interest == null) {
				jsonObject.put(tableNameKey, "dy_" + tableName);
			} else {
				jsonObject.put(tableNameKey, grade_interest + "_" + tableName);
			}
			jsonObject.put(tableTagKey, "fzsz_" + tableName);
			jsonObject = putCond(jsonObject, cond);
			addSession(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 构建登录接口的请求，cond放在page下
	 */
	public JSONObject buildLoginTableRequest(String cmd, String tableName,
			String grade_interest, JSONObject cond) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);

			if (grade_interest == null) {
				jsonObject.put(tableNameKey, tableName);
			} else {
				jsonObject.put(tableNameKey, grade_interest + "_" + tableName);
			}
			// The tag here is fixed instead of derived from tableName, and cond goes under page
			// rather than cond or data.
			jsonObject.put(tableTagKey, "fzsz_jiaxiao_login");
			jsonObject = putPage(jsonObject, cond);
			addSession(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 构建只有cmd和session的json
	 */
	public JSONObject buildCmdRequest(String cmd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			addSession(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 构建只有cmd和指定sid、key的json
	 */
	public JSONObject buildAuthCmdRequest(String cmd, String sidvalue,
			String keyvalue) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			// Uses the given sid and key instead of the application's values.
			addSessionKeys(jsonObject, sidvalue, keyvalue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 构建dy_表名
	 */
	public JSONObject buildDyCmdRequest(String cmd, String tableName) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);
			jsonObject.put(tableNameKey, "dy_" + tableName);
			jsonObject.put(tableTagKey, "fzsz_" + tableName);
			addSession(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 构建带表名的请求
	 */
	public JSONObject buildTableCmdRequest(String cmd, String tableName,
			String grade_interest) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", cmd);

			if (grade_interest == null) {
				jsonObject.put(tableNameKey, tableName);
			} else {
				jsonObject.put(tableNameKey, grade_interest + "_" + tableName);
			}
			jsonObject.put(tableTagKey, "fzsz_" + tableName);
			addSession(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 设置data下属性R*，*代表列序号（从1开始）
	 */
	public JSONObject putRowData(JSONObject json, List<String> row) {
		// Each list element becomes R1, R2, … in order, so ["x","y"] gives data
		// {"R1":"x","R2":"y"}; any existing data entry of json is replaced.
		JSONObject dataObj = new JSONObject();
		for (int i = 0; i < row.size(); i++) {
			try {
				dataObj.put("R" + (i + 1), row.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			json.put("data", dataObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * sid comes from application.getRegion() and key from application.getGrade(); exceptions
	 * propagate to the calling builder, which catches them.
	 */
	private JSONObject addSession(JSONObject jsonObject) throws Exception {
		jsonObject.put("sid", application.getRegion());
		jsonObject.put("key", application.getGrade());
		return jsonObject;
	}

	private JSONObject addSessionKeys(JSONObject jsonObject, String sidvalue,
			String keyvalue) throws Exception {
		jsonObject.put("sid", sidvalue);
		jsonObject.put("key", keyvalue);
		return jsonObject;
	}

}
