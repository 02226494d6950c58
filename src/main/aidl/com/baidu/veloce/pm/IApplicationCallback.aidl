package com.baidu.veloce.pm;

import android.os.Bundle;

/** A stub process's callback that the app-manager server keeps for it. */
interface IApplicationCallback {
    Bundle onCallback(in Bundle bundle);
}
