/*
 * Raw Converter: convert takes and returns Object, parseString takes a ResponseBody, and both pass
 * this and the value to A.L.
 */
package com.brivitor.sdk.libnetwork.retrofit.converter;

import com.baidu.protect.sdk.A;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义响应转换器，用于将ResponseBody转换为String
 */
public class StringResponseConverter implements Converter {

    /**
     * The raw type gives no compile-time check that value is a ResponseBody.
     */
    @Override
    public Object convert(Object value) throws IOException {
        return A.L(-14611, this, value);
    }
    
    /**
     * 解析字符串
     * 
     * @param value 响应体
     * @return 解析后的字符串
     * @throws IOException IO异常
     */
    public String parseString(ResponseBody value) throws IOException {
        return (String) A.L(-14612, this, value);
    }

}
