// Stand-in for the cloud device's operation SDK (com.baidu.operationsdk), which no registry
// serves: the actions of the messages that the cloud device and the app pass to each other.
package com.baidu.operationsdk.commonlib;

public enum OperationAction {
    AUTOBOX,
    CLIENT_AUTH,
    CLIENT_PAY,
    RECORD_RESULT,
    CAPTURE_RESULT,
    UPLOAD_VIDEO_RESULT,
    UPLOAD_IMAGE_RESULT,
    VIDEO_THUMB_RESULT,
    CUSTOM_DATA
}
