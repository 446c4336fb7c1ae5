/*
 * Sends the app's config, discount and OAID requests through ConfigHttpService and returns each as
 * an RxJava Observable. Each request method composes requestTransformerNetWork, which runs the
 * call on the io scheduler, delivers on the Android main thread, times out after 30 seconds and
 * answers an invalid-app-token error with one AppTokenManager refresh and a resubscribe.
 * downloadFile makes its own blocking call with the same thread and timeout setup but no retry.
 * The base URL is fixed once, when the object is built, from the app's channel name.
 */
package com.lordavia.commonapi;

import android.app.Activity;

import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.DiscountRequest;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UpdateOaidConfigResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

import utils.LogUtils;

public class ConfigAPi {
    private final ConfigHttpService http;

    /**
     * Any channel containing "Alpha" (case-sensitive) selects the alpha host, while any other
     * channel, e.g. "release", uses the main host; only the application context is handed to the
     * service.
     */
    public ConfigAPi(Activity activity) {
        this.http = new ConfigHttpService(activity.getApplicationContext(), CommonApiManager.getInstance().getAppInfo().getChannel().contains("Alpha")?"https://alpha-api.example/"
                :"https://api.example/");
    }

    /**
     * Only moves the subscription to the io scheduler and delivery to the main thread; it adds no
     * timeout and no retry.
     */
    public static <T> ObservableTransformer<T, T> requestTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static <T> ObservableTransformer<T, T> requestTransformerNetWork() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // retryWhen passes each upstream error to the function below; an emission from the
                // Observable it returns resubscribes to the original request, and an error from it
                // ends the chain with that error.
                return observable.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {

                    // The counter belongs to the handler built in this apply call, so once one
                    // refresh has happened, any later error on this chain, related or not, ends
                    // with the max-retries error.
                    private int retryCount = 0;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                LogUtils.logError("发生错误=", throwable);
                                if (retryCount > 0) {
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                }
                                // Only the converter's InvalidAppTokenException (codes 3333 or
                                // 2222) leads to a refresh: a first 3333 refreshes and repeats the
                                // request, and a second 3333 ends with the max-retries error; all
                                // other errors pass through unchanged.
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    //重新请求token，并且重试
                                    return AppTokenManager.getInstance().refreshAppToken();
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .timeout(30, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Same one-refresh rule as requestTransformerNetWork, without the subscribeOn, timeout and
     * observeOn calls appended there.
     */
    private static <T> ObservableTransformer<T, T> requestTransformerNetWorkSync() {
        // Nothing here changes threads, so the request and any token refresh run on the
        // subscribing thread, and no timeout applies.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {

                    private int retryCount = 0;
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                LogUtils.printError("发生错误=", throwable);
                                if (retryCount > 0) {
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                }
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    //重新请求token，并且重试
                                    return AppTokenManager.getInstance().refreshAppToken();
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                });
            }
        };
    }


    /**
     * 下载文件
     */
    public Observable<ResponseBody> downloadFile(final String url) {
        return Observable.create(new ObservableOnSubscribe<ResponseBody>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseBody> e) throws Exception {
                // execute() blocks, which is why the chain subscribes on the io scheduler; the
                // download service has no HttpInterceptor, so no token headers are added.
                Response<ResponseBody> execute = http.getDownloadService().downloadFile(url).execute();
                // Only HTTP 200 with a body succeeds; any other code, e.g. 404 or 206, ends with a
                // "download error" Throwable. The body is handed on unread, so the subscriber must
                // read and close it.
                if (execute.code() == 200 && execute.body() != null) {
                    e.onNext(execute.body());
                    e.onComplete();
                } else {
                    e.onError(new Throwable("download error"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * versionCode goes as a form field, and the response converter parses the inner data object of
     * the reply into ResponseResult.
     */
    public Observable<ResponseResult<Config>> getConfig(int versionCode) {
        return http.getCommonService()
                .getConfig(versionCode)
                .compose(requestTransformerNetWork());
    }

    /**
     * @param id     优惠券id
     */
    public Observable<ResponseResult<String>> useDiscount(String app_id, String id) {
        return http.getCommonService().useDiscount(app_id, id).compose(requestTransformerNetWork());
    }

    public Observable<ResponseResult<UpdateOaidConfigResult>> updateOaidConfig(int version_code) {
        // The application id comes from CommonApiManager's app info rather than from the caller.
        return http.getCommonService().updateOaidConfig(version_code, CommonApiManager.getInstance().getAppInfo().getApplicationId()).compose(requestTransformerNetWork());
    }

    /**
     * 获取优惠券
     */
    public Observable<ResponseResult<Discount>> getDiscount(String repTiming) {
        DiscountRequest discountRequest = new DiscountRequest();
        // isVip is checked again for the expiry, so the user info is read only for a VIP user; for
        // anyone else vipExpire is sent as null.
        discountRequest.setVip(CommonApiManager.getUserManager().isVip());
        discountRequest.setVipExpire(CommonApiManager.getUserManager().isVip() ? CommonApiManager.getUserManager().getUserInfo().getExpired_at() : null);
        discountRequest.setRepTiming(repTiming);
        discountRequest.setRecord();
        return http.getCommonService().getDiscount(discountRequest).compose(requestTransformerNetWork());
    }
}
