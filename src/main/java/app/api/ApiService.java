package app.api;

import app.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The operator's API as Retrofit calls it.
 */
public interface ApiService {
    /** Reports the channel the subscriber tuned to. */
    @FormUrlEncoded
    @POST("chlog.php")
    Call<ApiResponse> sendChannelLog(@Field("userid") String userId, @Field("chno") String number,
                                     @Field("chname") String name, @Field("device") String device,
                                     @Field("url") String url, @Field("appcode") String appCode);
}
