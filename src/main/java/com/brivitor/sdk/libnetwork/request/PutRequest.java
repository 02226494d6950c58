/*
 * Builder for PUT requests that adds an OkHttpClient and a second parameter map, params3, to the
 * base builder state. execute yields an Observable of Response2 for a caller-given Type, and
 * executeString gives the String form.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.response.Response2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class PutRequest extends BaseRequest {

    public static class Builder extends BaseRequest.Builder<Builder> {

        public OkHttpClient client;
        /**
         * Kept apart from the inherited params map and created with initial capacity 0.
         */
        public Map<String, String> params3 = new HashMap<>(0);

        /**
         * Static, so it reads from the builder passed in rather than from an instance.
         */
        public static Map getParams(Builder builder) {
            return (Map) A.L(-14647, null, builder);
        }

        private void prepare() {
            A.V(-14642, this, null);
        }

        public <T> Observable<Response2<T>> execute(Type responseType) {
            return (Observable) A.L(-14641, this, responseType);
        }


        public Observable<Response2<String>> executeString() {
            return (Observable) A.L(-14644, this, null);
        }


        public Builder addParam(String key, String value) {
            return (Builder) A.L(-14643, this, key, value);
        }

    }
}
