package com.brivitor.sdk.libnetwork.retrofit.converter;

import com.baidu.protect.sdk.A;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义Converter.Factory，提供请求和响应转换器
 */
public class StringConverterFactory extends Converter.Factory {
    
    /**
     * 创建一个Factory实例
     * 
     * @return StringConverterFactory实例
     */
    public static StringConverterFactory getInstance(){
        return (StringConverterFactory) A.L(-14613, null, null);
    }
    
    /**
     * 请求体转换器
     * 
     * @param type 请求类型
     * @param parameterAnnotations 参数注解
     * @param methodAnnotations 方法注解
     * @param retrofit Retrofit实例
     * @return 请求体转换器
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Under Retrofit's contract, a null return tells Retrofit this factory does not handle the
        // type, and the next registered factory is asked.
        return (Converter) A.L(-14616, this, type, parameterAnnotations, methodAnnotations, retrofit);
    }
    
    /**
     * 响应体转换器
     * 
     * @param type 响应类型
     * @param annotations 注解
     * @param retrofit Retrofit实例
     * @return 响应体转换器
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Retrofit asks factories in the order they were added and uses the first non-null
        // converter it gets back.
        return (Converter) A.L(-14615, this, type, annotations, retrofit);
    }
}
