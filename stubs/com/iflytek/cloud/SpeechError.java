/* Plain stand-in for iFlytek MSC's SpeechError. 10118 is the SDK's code for "nothing was said". */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public static final int ERROR_NO_MATCH = 10118;

    private final int errorCode;

    public SpeechError(int errorCode) {
        // Two fixed messages here; the SDK describes each code.
        super(errorCode == ERROR_NO_MATCH ? "您好像没有说话哦." : "识别出错");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
    }
}
