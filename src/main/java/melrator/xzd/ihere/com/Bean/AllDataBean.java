/*
 * Fetches grade and class lists from the server and keeps them in one shared instance.
 * getGradeData fills mGradeList with Grade objects that each start with an empty class list, and
 * getClassData then adds each returned Classes object to the class list of every grade whose
 * grade_id equals the class's grade_no. Both methods build a Retrofit service on the application's
 * API URL, send a signed request, turn the reply into a column map and a row array through
 * RequestHelper, and report back to the caller's Handler with a message code. The grade reply must
 * be parsed before the class reply, or no class finds a grade to join.
 */
package melrator.xzd.ihere.com.Bean;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;

public class AllDataBean {
    public List<Grade> mGradeList = new ArrayList<Grade>();
    public List<Classes> mClassList = new ArrayList<Classes>();
    /**
     * The instance is created lazily on the first getInstance call and never replaced, so its
     * lists outlive each request and every caller shares them; the callbacks write through
     * getInstance() rather than through this.
     */
    public static AllDataBean instance;

    public static AllDataBean getInstance() {
        if (instance == null) {
            instance = new AllDataBean();
        }
        return instance;
    }

    public void getGradeData(final MyApplication myApplication, final Handler mHandler) {
        // Retrofit requires a base URL ending in "/", hence the appended slash; the scalars
        // converter returns the reply body as a raw String.
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl((myApplication.getUrl().getApiUrl() + "/")).addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService mService = mRetrofit.create(ApiService.class);
        RequestHelper mHelper = new RequestHelper(myApplication);
        JSONObject header = mHelper.buildDyCmdRequest("getData", "grade");
        JSONObject body = new JSONObject();
        // The signature is computed over the same merged header-and-body object that is sent as
        // the first argument, together with getCurrentTime's value; putCond is called once for
        // each use.
        String hash = mHelper.computeSignature(mHelper.putCond(header, body));
        mService.getResponse(mHelper.putCond(header, body).toString(), mHelper.getCurrentTime(), hash).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    RequestHelper mRequestHelper = new RequestHelper(myApplication);
                    // The map gives each column name its index, and its size is passed to
                    // parseRows as the number of cells per row; getCell then reads row i's cell
                    // under a named column.
                    HashMap<String, Integer> map = mRequestHelper.getColumnIndexMap(json);
                    String[][] data = mRequestHelper.parseRows(map.size(), json);
                    if (data != null) {
                        // Rows are appended to the shared list, and nothing here clears it, so
                        // calling getGradeData twice lists each grade twice.
                        for (int i = 0; i < data.length; i++) {
                            Grade mGrade = new Grade();
                            mGrade.setGrade_id(mRequestHelper.getCell(map, data, i, "grade_id"));
                            mGrade.setGrade_name(mRequestHelper.getCell(map, data, i, "grade_name"));
                            mGrade.setmTheClass(new ArrayList<Classes>());
                            AllDataBean.getInstance().mGradeList.add(mGrade);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 103 is sent after the try block, so it goes out whether parsing succeeded,
                // threw, or produced no rows, and the receiver cannot tell those cases apart.
                Message mMessage = new Message();
                mMessage.what = 103;
                mHandler.sendMessage(mMessage);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message mMessage = new Message();
                mMessage.what = 101;
                // On a transport failure, code 101 carries the throwable's message as obj, which
                // may be null.
                mMessage.obj = t.getMessage();
                mHandler.sendMessage(mMessage);
            }
        });
    }

    public void getClassData(final MyApplication myApplication, final Handler mHandler) {
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl((myApplication.getUrl().getApiUrl() + "/")).addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService mService = mRetrofit.create(ApiService.class);
        RequestHelper mHelper = new RequestHelper(myApplication);
        JSONObject header = mHelper.buildCmdRequest("get_user_class");
        // The body carries the current school year, the current term and the user id from the
        // application's user info.
        JSONObject body = mHelper.buildJson("school_year", myApplication.getUserInfo().getCur_school_year(), "school_term", myApplication.getUserInfo().getCur_school_term(), "user_id", myApplication.getUserInfo().getUserId());
        String hash = mHelper.computeSignature(mHelper.putCond(header, body));
        mService.getResponse(mHelper.putCond(header, body).toString(), mHelper.getCurrentTime(), hash).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    RequestHelper mRequestHelper = new RequestHelper(myApplication);
                    HashMap<String, Integer> map = mRequestHelper.getColumnIndexMap(json);
                    String[][] data = mRequestHelper.parseRows(map.size(), json);
                    if (data != null) {
                        for (int i = 0; i < data.length; i++) {
                            Classes mClass = new Classes();
                            mClass.setGrade_id(mRequestHelper.getCell(map, data, i, "grade_id"));
                            mClass.setClass_name(mRequestHelper.getCell(map, data, i, "class_name"));
                            mClass.setClass_no(mRequestHelper.getCell(map, data, i, "class_no"));
                            mClass.setClass_id(mRequestHelper.getCell(map, data, i, "class_id"));
                            mClass.setGrade_no(mRequestHelper.getCell(map, data, i, "grade_no"));
                            // Every class starts with status "0" and unselected.
                            mClass.setStatus("0");
                            mClass.setSelect(false);
                            // Example: a class with grade_no "3" is added to the grade whose
                            // grade_id is "3". If no grade matches, the class is dropped; if two
                            // grades share that id, it is added to both. A null grade_id throws
                            // inside the loop, the catch prints it, and code 104 is still sent.
                            for (int j = 0; j < AllDataBean.getInstance().mGradeList.size(); j++) {
                                if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(mClass.getGrade_no())) {
                                    AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(mClass);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message mMessage = new Message();
                mMessage.what = 104;
                mHandler.sendMessage(mMessage);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message mMessage = new Message();
                mMessage.what = 101;
                mMessage.obj = t.getMessage();
                mHandler.sendMessage(mMessage);
            }
        });
    }
}
