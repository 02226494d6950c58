/*
 * Builder for multipart uploads, holding an UploadTask body set through setBody and a second
 * parameter map, params2, filled by addParam. Private helpers get a file name from a path and a
 * MIME type from a file name, prepare the request and build a list of OkHttp MultipartBody parts.
 * execute yields an Observable of Response2 for a caller-given Type, and executeString gives the
 * String form.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.progress.upload.UploadTask;
import com.brivitor.sdk.libnetwork.response.Response2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class UploadRequest extends BaseRequest {

    public static class Builder extends BaseRequest.Builder<Builder> {

        public UploadTask body;
        /**
         * Separate from the inherited params map; it starts empty.
         */
        public Map<String, String> params2 = new HashMap<>();

        private String resolveMimeType(String fileName) {
            return (String) A.L(-14627, this, fileName);
        }

        private String resolveFileName(String path) {
            return (String) A.L(-14654, this, path);
        }

        private void prepareRequest() {
            A.V(-14653, this, null);
        }

        private List<MultipartBody.Part> buildParts() {
            return (List<MultipartBody.Part>) A.L(-14656, this, null);
        }


        public <T> Observable<Response2<T>> execute(Type responseType) {
            return (Observable) A.L(-14655, this, responseType);
        }


        public Observable<Response2<String>> executeString() {
            return (Observable) A.L(-14649, this, null);
        }


        public Builder setBody(UploadTask body) {
            return (Builder) A.L(-14650, this, body);
        }


        public Builder addParam(String key, String value) {
            return (Builder) A.L(-14652, this, key, value);
        }

    }
}
