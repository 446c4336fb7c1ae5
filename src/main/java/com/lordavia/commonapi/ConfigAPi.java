package com.lordavia.commonapi;

import android.app.Activity;

import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.DiscountRequest;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UpdateOaidConfigResult;

import e9.d_2;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import ra.x_2;

import utils.LogUtils;

import z8.f_2;
import z8.g_2;
import z8.h_2;
import z8.i_2;
import z8.j_2;

/**
 * Entry point for config, discount and OAID requests. Each call goes through ConfigHttpService
 * and, except downloadFile, gets the one-time token-refresh rule below.
 */
public class ConfigAPi {
    private final ConfigHttpService http;

    public ConfigAPi(Activity activity) {
        // Channels containing "Alpha" use the alpha host. Endpoint paths are relative, so both
        // base URLs keep their trailing slash.
        this.http = new ConfigHttpService(activity.getApplicationContext(), CommonApiManager.getInstance().getAppInfo().getChannel().contains("Alpha")?"https://alpha-api.example/"
                :"https://api.example/");
    }

    public static <T> j_2<T, T> requestTransformer() {
        return new j_2<T, T>() {
            @Override
            public i_2<T> a(f_2<T> observable) {
                return observable.B(p9.a_2.b())
                        .s(b9.a_2.a());
            }
        };
    }

    private static <T> j_2<T, T> requestTransformerNetWork() {
        return new j_2<T, T>() {
            @Override
            public i_2<T> a(f_2<T> observable) {
                return observable.u(new d_2<f_2<Throwable>, i_2<?>>() {

                    // A fresh counter per transformer, and each request method builds a new
                    // transformer, so one request gets at most one token refresh.
                    private int retryCount = 0;

                    @Override
                    public i_2<?> apply(f_2<Throwable> errors) throws Exception {
                        return errors.l(new d_2<Throwable, i_2<?>>() {
                            @Override
                            public i_2<?> apply(Throwable throwable) throws Exception {
                                LogUtils.logError("发生错误=", throwable);
                                // Any error after a refresh ends the request with this fixed
                                // message instead of the original error.
                                if (retryCount > 0) {
                                    return f_2.j(new Throwable("重试次数达到最大"));
                                }
                                // Only an invalid app token is retried, after refreshAppToken;
                                // every other error is passed through unchanged.
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    //重新请求token，并且重试
                                    return AppTokenManager.getInstance().refreshAppToken();
                                }
                                return f_2.j(throwable);
                            }
                        });
                    }
                })
                        .B(p9.a_2.b())
                        .C(30, TimeUnit.SECONDS)
                        .s(b9.a_2.a());
            }
        };
    }

    /**
     * Same one-refresh rule as requestTransformerNetWork, without the B, C and s calls appended
     * there.
     */
    private static <T> j_2<T, T> requestTransformerNetWorkSync() {
        return new j_2<T, T>() {
            @Override
            public i_2<T> a(f_2<T> observable) {
                return observable.u(new d_2<f_2<Throwable>, i_2<?>>() {

                    private int retryCount = 0;
                    @Override
                    public i_2<?> apply(f_2<Throwable> errors) throws Exception {
                        return errors.l(new d_2<Throwable, i_2<?>>() {
                            @Override
                            public i_2<?> apply(Throwable throwable) throws Exception {
                                LogUtils.printError("发生错误=", throwable);
                                if (retryCount > 0) {
                                    return f_2.j(new Throwable("重试次数达到最大"));
                                }
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    //重新请求token，并且重试
                                    return AppTokenManager.getInstance().refreshAppToken();
                                }
                                return f_2.j(throwable);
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
    public f_2<ResponseBody> downloadFile(final String url) {
        return f_2.g(new h_2<ResponseBody>() {
            @Override
            public void a(g_2<ResponseBody> e) throws Exception {
                x_2<ResponseBody> execute = http.getDownloadService().downloadFile(url).execute();
                // Only HTTP 200 with a body counts as success; any other status, or a missing
                // body, is reported as "download error".
                if (execute.b() == 200 && execute.a() != null) {
                    e.b(execute.a());
                    e.a();
                } else {
                    e.onError(new Throwable("download error"));
                }
            }
        })
                .B(p9.a_2.b())
                .C(30, TimeUnit.SECONDS)
                .s(b9.a_2.a());

    }

    public f_2<ResponseResult<Config>> getConfig(int versionCode) {
        return http.getCommonService()
                .getConfig(versionCode)
                .f(requestTransformerNetWork());
    }

    /**
     * @param id     优惠券id
     */
    public f_2<ResponseResult<String>> useDiscount(String app_id, String id) {
        return http.getCommonService().useDiscount(app_id, id).f(requestTransformerNetWork());
    }

    public f_2<ResponseResult<UpdateOaidConfigResult>> updateOaidConfig(int version_code) {
        return http.getCommonService().updateOaidConfig(version_code, CommonApiManager.getInstance().getAppInfo().getApplicationId()).f(requestTransformerNetWork());
    }

    /**
     * 获取优惠券
     */
    public f_2<ResponseResult<Discount>> getDiscount(String repTiming) {
        DiscountRequest discountRequest = new DiscountRequest();
        discountRequest.setVip(CommonApiManager.getUserManager().isVip());
        // Expiry is sent only for VIP users; other requests carry null.
        discountRequest.setVipExpire(CommonApiManager.getUserManager().isVip() ? CommonApiManager.getUserManager().getUserInfo().getExpired_at() : null);
        discountRequest.setRepTiming(repTiming);
        discountRequest.setRecord();
        return http.getCommonService().getDiscount(discountRequest).f(requestTransformerNetWork());
    }
}
