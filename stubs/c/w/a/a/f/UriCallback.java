// Stand-in for WMRouter's UriCallback (obfuscated c.w.a.a.f; the URI router library is not served
// on Maven Central): a handler reports its result code through it (200 done, others failed).
package c.w.a.a.f;

public interface UriCallback {

    void onComplete(int resultCode);
}
