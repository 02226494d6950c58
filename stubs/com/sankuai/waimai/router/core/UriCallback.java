// Stand-in for WMRouter's UriCallback (the URI router library, not served on Maven Central): a
// handler reports its result code through it (200 done, others failed).
package com.sankuai.waimai.router.core;

public interface UriCallback {

    void onComplete(int resultCode);
}
