/*
 * Declares the Retrofit endpoints the app calls on its server; callers get a Call from a Retrofit
 * instance and execute or enqueue it. Every POST sends the same three fields, request, time and
 * sign, to one of three PHP scripts. The methods differ only in the script they hit and in the
 * type the response body is converted to, either a raw String or a bean. The single GET fetches a
 * JSON file and returns the body unconverted.
 */
package melrator.xzd.ihere.com.Utils.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import melrator.xzd.ihere.com.Bean.FileType_Result;
import melrator.xzd.ihere.com.Bean.Leavle_Result;
import melrator.xzd.ihere.com.Bean.Wage_Result;

public interface ApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL carries.
     */
    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<String> getResponse(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    /**
     * Each entry of photos becomes its own part, named by its map key, sent next to the three
     * signed parts.
     */
    @Multipart
    @POST("/api_abc/api-s1.php")
    Call<String> upload(@Part("request") RequestBody request, @Part("time") RequestBody time, @Part("sign") RequestBody sign, @PartMap Map<String, RequestBody> photos);

    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<Wage_Result> getWage(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/api_abc/api-msg.php")
    Call<String> getMessages(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/api_abc/api-center.php")
    Call<String> getCenterInfo(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<FileType_Result> getFileType(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    /**
     * The caller must read or close the raw ResponseBody to release the connection.
     */
    @GET("/apk/MobileOAIhereVer.json")
    Call<ResponseBody> getVersionInfo();

    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<Leavle_Result> getLevel(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);
}
