package melrator.xzd.ihere.com.Utils.api;

import java.util.Map;

import okhttp3.ac;
import okhttp3.ae;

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

/**
 * Retrofit endpoints. Every call except the version check sends the same three fields: request,
 * time and sign.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<String> getResponse(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @Multipart
    @POST("/api_abc/api-s1.php")
    Call<String> upload(@Part("request") ac request, @Part("time") ac time, @Part("sign") ac sign, @PartMap Map<String, ac> photos);

    /**
     * Several calls post to the same api-s1.php path and differ here only in the type the response
     * is converted to.
     */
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
     * The only GET, and the only call without the request, time and sign fields.
     */
    @GET("/apk/MobileOAIhereVer.json")
    Call<ae> getVersionInfo();

    @FormUrlEncoded
    @POST("/api_abc/api-s1.php")
    Call<Leavle_Result> getLevel(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);
}
