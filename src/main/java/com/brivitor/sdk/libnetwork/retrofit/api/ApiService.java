package com.brivitor.sdk.libnetwork.retrofit.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API服务接口，使用RxJava2支持
 */
public interface ApiService {
    
    /**
     * 通用GET请求，直接返回String数据，支持动态URL
     * 
     * @param url 请求URL（可以是完整地址或路径）
     * @param headerMap 请求头
     * @param params 请求参数
     * @return 字符串响应结果
     */
    @GET
    Observable<String> getWithHeaders(@Url String url, @retrofit2.http.HeaderMap Map<String, String> headerMap, @retrofit2.http.QueryMap Map<String, String> params);
    
    /**
     * 通用POST请求，返回String数据，支持动态URL
     * 
     * @param url 请求URL（可以是完整地址或路径）
     * @param params URL参数
     * @param fieldMap Field参数
     * @return 字符串响应结果
     */
    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.FieldMap Map<String, String> fieldMap);

    /**
     * 文件上传，返回String数据，支持动态URL
     *
     * @param url 上传URL（可以是完整地址或路径）
     * @param files 文件列表
     * @return 字符串响应结果
     */
    @Multipart
    @POST
    Observable<String> uploadFiles(@Url String url, @Part List<MultipartBody.Part> files);
    
    /**
     * 文件下载，返回ResponseBody
     * 
     * @param start RANGE请求头
     * @param fileUrl 文件地址
     * @return 响应体
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadRange(@Header("RANGE") String start, @Url String fileUrl);
}
