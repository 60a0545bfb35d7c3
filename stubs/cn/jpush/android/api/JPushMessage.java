// Stand-in for JPush's JPushMessage (the JPush Android SDK is not served): the result of a tag/alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    String alias;
    int sequence;
    int errorCode;

    public String getAlias() {
        return alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
