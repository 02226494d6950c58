// Stand-in for WMRouter's OnCompleteListener (obfuscated c.w.a.a.f; the URI router library is not
// served on Maven Central): told how a started request ended.
package c.w.a.a.f;

import com.sankuai.waimai.router.core.UriRequest;

public interface OnCompleteListener {

    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
