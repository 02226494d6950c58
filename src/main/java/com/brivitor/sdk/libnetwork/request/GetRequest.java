/*
 * Runs a GET through the service that ServiceManager returns for baseUrl and client, sending url,
 * headers and params, then turns the raw string reply into a Response2 through ResponseParser.
 * Failures never reach subscribers as Rx errors: onErrorReturn swaps them for text and records the
 * Throwable, which parseResponse then hands to the parser.
 */
package com.brivitor.sdk.libnetwork.request;

import com.brivitor.sdk.libnetwork.response.Response2;
import com.brivitor.sdk.libnetwork.response.ResponseParser;
import com.brivitor.sdk.libnetwork.retrofit.api.ServiceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

public class GetRequest extends BaseRequest {


    public static class Builder extends BaseRequest.Builder<Builder> {

        public OkHttpClient client;

        /**
         * A null throwable yields a fixed message and leaves the field as it is. Otherwise the
         * field is set before map runs, because onErrorReturn comes first in the chain.
         */
        private String handleError(Throwable throwable) throws Exception {
            if (throwable == null) {
                return "Unknown throwable onErrorReturn";
            }
            this.throwable = throwable;
            return throwable.toString();
        }

        private <T> Response2<T> parseResponse(Type responseType, String response) throws Exception {
            // The URL is plain concatenation, so baseUrl "api/" and url "list" give "api/list";
            // cookies are passed as null.
            return ResponseParser.parse(baseUrl + url, headers, params, null, throwable, response, responseType);
        }

        public <T> Observable<Response2<T>> execute(Type responseType) {
            Builder builder = this;
            // Cleared so that a failure from an earlier run on the same builder is not attached to
            // this response; the reset happens when execute is called, not on subscription.
            builder.throwable = null;
            // Work runs on the io scheduler and results arrive on the Android main thread.
            return ServiceManager.getInstance().getServiceWithClient(baseUrl, client).getWithHeaders(url, headers, params).onErrorReturn(e -> builder.handleError(e))
                    .map(s -> builder.<T>parseResponse(responseType, s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }


        public Observable<Response2<String>> executeString() {
            return execute(String.class);
        }

    }
}
