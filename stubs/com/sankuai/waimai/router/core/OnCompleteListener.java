// Stand-in for WMRouter's OnCompleteListener (the URI router library, not served on Maven
// Central): told how a started request ended.
package com.sankuai.waimai.router.core;

import com.sankuai.waimai.router.core.UriRequest;

public interface OnCompleteListener {

    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
