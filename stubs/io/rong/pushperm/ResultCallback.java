// Stand-in for RongCloud's push-permission ResultCallback (io.rong.pushperm is not served): what
// RongPushPremissionsCheckHelper reports for each permission it checks (the action).
package io.rong.pushperm;

public abstract class ResultCallback {
    public enum FailedType {
        NO_SUPPORT,
        CANNEL
    }

    /** The permission is on already. */
    public abstract void onAreadlyOpened(String action);

    /** Before the helper asks the user: true means the caller has dealt with it and no dialog is shown. */
    public abstract boolean onBeforeShowDialog(String action);

    /** The device cannot open the setting (NO_SUPPORT) or the user cancelled the dialog (CANNEL). */
    public abstract void onFailed(String action, FailedType type);

    /** The user was sent to the system setting. */
    public abstract void onGoToSetting(String action);
}
