// Stand-in for the ad SDK's bitmap helper (com.baidu.mobads, not served): an icon is the Bitmap it
// is given, else the Base64 PNG beside it, decoded.
package com.baidu.mobads.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapResource {

    protected Bitmap createBitmap(Bitmap bitmap, String base64Png) {
        if (bitmap != null) {
            return bitmap;
        }
        byte[] png = Base64.decode(base64Png, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
