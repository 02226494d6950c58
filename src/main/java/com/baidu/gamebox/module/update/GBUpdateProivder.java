/*
 * Update provider for this app; it adds nothing to BaseUpdateProvider.
 */
package com.baidu.gamebox.module.update;

import com.daldato.appupdate.BaseUpdateProvider;

public class GBUpdateProivder extends BaseUpdateProvider {
}
