// Stand-in for the passport sign-in SDK (com.baidu.sapi2), which no registry serves: a signed-in
// account. The stand-in signs nobody in; only a test makes one and sets it as the session.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String displayname;
    public String bduss;
    /** Address of the account's portrait picture. */
    public String portrait;
}
