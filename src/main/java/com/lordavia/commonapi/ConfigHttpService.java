/*
 * Builds the Retrofit services behind ConfigAPi and the OkHttp setup they share. Calls on
 * CommonInterface go through one OkHttpClient whose HttpInterceptor adds token, device, app and
 * language headers to every request and logs it. GsonRequestBodyConverter writes @Body objects as
 * JSON, and GsonResponseBodyConverter reads every non-scalar reply, turning the server's error
 * codes into the exceptions that ConfigAPi retries or passes on. DownloadInterface is built on a
 * separate Retrofit with its own default client and the stock Gson converter, so downloads skip
 * those headers and that parsing.
 */
package com.lordavia.commonapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.DiscountRequest;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UpdateOaidConfigResult;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import utils.LogUtils;
import utils.PreferenceStore;

public class ConfigHttpService {
    private final CommonInterface commonService;
    private final DownloadInterface downloadService;
    private final OkHttpClient client;
    private Context context;
    private Gson gson;

    /**
     * The client is built before createService runs, because that method hands the client field to
     * Retrofit; the interceptor keeps the context to read the system locale.
     */
    protected ConfigHttpService(Context context
            , String baseUrl) {
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpInterceptor(context))
                .build();
        this.context = context;
        this.commonService = createService(baseUrl, CommonInterface.class);
        this.downloadService = createDownloadService(baseUrl);
    }


    /**
     * Package-level so that the static nested interceptor and converters can log under the
     * "CommonApi" tag.
     */
    static void log(String msg){
            logMessage(msg);
    }

    private static void logMessage(String message) {
        LogUtils.debug("CommonApi",message);
    }

    /**
     * Create a service by url.
     *
     * @param baseUrl     Base url.
     * @param serviceType Service type.
     * @param <T>         Service instance.
     * @return Service instance.
     */
    protected <T> T createService(String baseUrl, Class<T> serviceType) {
        // The converters below read the gson field when Retrofit asks for them, not when the
        // factory is created.
        gson = new Gson();
        Converter.Factory converterFactory =new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonRequestBodyConverter<Object>(gson, adapter);
            }


            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonResponseBodyConverter<Object>(gson, adapter);
            }
        };
        // Factory order matters because Retrofit takes the first factory that returns a converter:
        // ScalarsConverterFactory takes String and primitive types, and the custom factory, which
        // never returns null, takes every other type.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(converterFactory)
                .build()
                .create(serviceType);
    }

    protected DownloadInterface createDownloadService(String baseUrl) {
        // Without a .client(...) call Retrofit creates a plain OkHttpClient, so downloads get no
        // HttpInterceptor headers or logging and only the default timeouts.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DownloadInterface.class);
    }

    public DownloadInterface getDownloadService() {
        return downloadService;
    }

    public CommonInterface getCommonService() {
        return commonService;
    }



    public static final class HttpInterceptor implements Interceptor {

        private final Context mContext;

        HttpInterceptor(final Context context) {
            mContext = context;
        }

        /**
         * Stringify request body.
         *
         * @param request Request.
         * @return Result string.
         */
        private static String stringifyRequestBody(final Request request) {
            // Writes the body into an in-memory buffer and reads it back as UTF-8; an IOException
            // yields the placeholder text instead of failing the request.
            try {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (IOException e) {
                return "did not work";
            }
        }

        /**
         * Tokens and identity values are read fresh on every call, so the next request, including
         * ConfigAPi's retry after a refresh, carries the refreshed app token.
         */
        public Map<String, String> getHeader() {
            Map<String, String> headers = new HashMap<>();
            String appToken = AppTokenManager.getInstance().getAppToken();
            String userToken = UserTokenManager.getInstance().getUserToken();

            if (!TextUtils.isEmpty(appToken)) {
                headers.put("Authorization", appToken);
            }

            // User-token is sent only when a user token exists, and userid only when, in addition,
            // the stored user info has a non-empty id.
            if (!TextUtils.isEmpty(userToken)) {
                headers.put("User-token", userToken);
                String userId = CommonApiManager.getUserManager().getUserInfo().getId();
                if (!TextUtils.isEmpty(userId)) {
                    headers.put("userid", userId);
                }
            }

            // Only presence is logged: each token shows as *** when set and as empty text when
            // not.
            log("getHeader UserToken值=" + (TextUtils.isEmpty(userToken) ? "" : "***")
                    + ",appToken:" + (TextUtils.isEmpty(appToken) ? "" : "***"));

            final Locale systemLocale = mContext.getResources().getConfiguration().locale;
            // Language and country joined by a dash, e.g. a zh/CN locale gives "zh-CN", and a
            // locale with no country gives "zh-".
            final String language = systemLocale.getLanguage() + "-" + systemLocale.getCountry();
            String imei = PreferenceStore.getInstance().getString("KEY_IMEI");
            // The oaid header carries the stored IMEI when one exists and otherwise falls back to
            // the stored OAID.
            if (TextUtils.isEmpty(imei)) {
                headers.put("oaid", PreferenceStore.getInstance().getString("KEY_OAID"));
            } else {
                headers.put("oaid", imei);
            }

            headers.put("app", CommonApiManager.getInstance().getAppInfo().getApplicationId());
            headers.put("version", CommonApiManager.getInstance().getAppInfo().getVersion());
            headers.put("versionCode", String.valueOf(CommonApiManager.getInstance().getAppInfo().getVersionCode()));
            headers.put("channel", CommonApiManager.getInstance().getAppInfo().getChannel());
            headers.put("language", language);
            headers.put("Accept", "application/json");
            return headers;
        }

        @Override
        public Response intercept(final Chain chain) throws IOException {
            final Request.Builder builder = chain.request().newBuilder();
            Map<String, String> headers = getHeader();
            // Null values are skipped because OkHttp's addHeader rejects null; addHeader appends,
            // so a header already on the request is kept next to the new one.
            for(String k : headers.keySet()){
                String v = headers.get(k);
                if(v != null){
                    builder.addHeader(k, v);
                }
            }
            try {
                final long st = System.nanoTime();
                final Request request = builder.build();
                // Body logging runs only when LogUtils.isDebug is set, and reads a rebuilt copy of
                // the request.
                if (LogUtils.isDebug) {
                    final Request copy = request.newBuilder().build();
                    log("req :" + request.url() + ",head:" + headers.toString() + ",requestbody:" + stringifyRequestBody(copy));
                }
                final Response response = chain.proceed(request);
                // Dividing nanoseconds by 1,000,000 gives milliseconds, e.g. 2,500,000 ns logs as
                // 2.5; the time covers the rest of the chain, including the network call.
                final double costTime = (System.nanoTime() - st) / 1000000.0;
                log( "req :" + request.url() + ",time:"+costTime);
                return response;
            } catch (IOException e) {
                // Failures are logged and rethrown unchanged, so callers still receive the
                // original IOException.
                LogUtils.error("CommonApi" ,"intercept error.", e);
                throw e;
            }
        }

    }

    public interface DownloadInterface {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }

    public interface CommonInterface {

        @POST("config/v4/config/user_get_discount")
        Observable<ResponseResult<Discount>> getDiscount(@Body DiscountRequest discountRequest);

        @POST("config/v4/config/get_config")
        @FormUrlEncoded
        Observable<ResponseResult<Config>> getConfig(@Field("versionCode")int version);

        @POST("config/v3/config/useDiscount")
        @FormUrlEncoded
        Observable<ResponseResult<String>> useDiscount(@Field("app_id")String appId , @Field("id")String id);


        @POST("config/v3/oaid-cert/check_version")
        @FormUrlEncoded
        Observable<ResponseResult<UpdateOaidConfigResult>> updateOaidConfig(@Field("version_code")int versionCode , @Field("app_id")String appId);

    }

    static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        /**
         * JSON with an explicit UTF-8 charset, matching the writer used in convert.
         */
        private final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF_8 = StandardCharsets.UTF_8;

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; the bytes are
            // read only after that, so no buffered output is lost.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    public static class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The whole body is read as one string and logged in full before any parsing.
            String response = value.string();
            log("convert convert:" + response);
            try {
                JSONObject json = new JSONObject(response);
                // Expected shape: an outer object whose "data" object holds "code" and an inner
                // "data". An outer object without "data", e.g. {"errMsg":"busy"}, raises
                // InnerRequestException with that message; if errMsg is missing too, getString
                // throws JSONException, which becomes an IOException below.
                if (json!=null && json.has("data")==false){
                    throw new ResponseResult.InnerRequestException(json.getString("errMsg"));
                }
                JSONObject data = json.getJSONObject("data");
                int errCode = data.getInt("code");
                // Codes 3333 and 2222 become InvalidAppTokenException, which ConfigAPi answers
                // with one token refresh and a retry; 55555 becomes UserTokenException, and every
                // other code goes on to parsing.
                if (errCode == 3333 || errCode == 2222) {
                    throw new ResponseResult.InvalidAppTokenException();
                } else if (errCode == 55555) {
                    throw new ResponseResult.UserTokenException();
                }

                // A missing or empty inner data is put as null, which org.json's put treats as
                // removing the key, so the parsed result leaves its data field null instead of
                // failing on an empty string.
                if (!data.has("data")||TextUtils.isEmpty(data.getString("data"))) {
                    data.put("data", null);
                }

                if (TextUtils.isEmpty(data.toString())){
                    return null;
                }
                // The adapter parses the inner object, not the outer envelope, e.g.
                // {"code":0,"data":{...}} becomes the ResponseResult.
                return adapter.fromJson(data.toString());
            } catch (JSONException e) {
                // Malformed JSON ends up as an IOException with no message, which Retrofit passes
                // to the Observable as an error.
                throw new IOException();
            } finally {
                // The body is closed on every path, including each exception thrown above.
                value.close();
            }
        }

    }

}
