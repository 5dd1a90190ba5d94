package app.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's settings and the Retrofit client of the operator's API. The defaults point at this machine.
 */
public class ApiClient {
    /** The operator's API; ends in "/". */
    public static String baseUrl = "http://127.0.0.1:8080/";
    public static String mqttBroker = "tcp://127.0.0.1:1883";
    /** The stream address prefix: channels are multicast groups. */
    public static String userId = "udp://@";
    /** A channel number to play first, "0" for the first channel. */
    public static String channelId = "0";
    /** "1" when the streams are scrambled with the control word in channelName. */
    public static String csaEnabled = "0";
    public static String channelName = "";
    public static String appCode = "101";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // The client is rebuilt whenever baseUrl has changed since the last build, so setting
        // baseUrl at run time takes effect on the next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Callbacks run through a main-thread Handler, so response handlers may touch views.
            Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build();
        }
        return retrofit;
    }
}
