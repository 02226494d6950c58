// Stand-in for the passport sign-in SDK (com.baidu.sapi2): the result of a sign-in page.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {

    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);
}
