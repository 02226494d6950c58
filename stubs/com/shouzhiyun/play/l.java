// Stand-in for the cloud-phone player SDK's play helper (com.shouzhiyun.play.l, obfuscated name;
// not served): only its type is used.
package com.shouzhiyun.play;

public class l {
}
