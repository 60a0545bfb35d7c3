/*
 * Handles the callback from the OCR network-error overlay: it records a user-cancel log event,
 * then passes the activity a result code based on the error code given at construction.
 */
package elnedor;

import com.alipay.face.ToygerConst;
import com.alipay.face.log.RecordLevel;
import com.alipay.face.log.RecordService;
import com.alipay.face.ui.OcrGuideBaseActivity;
import com.alipay.face.ui.overlay.OcrIdentityNetErrorOverlay;

public class IdentityNetErrorCallback implements OcrIdentityNetErrorOverlay.c_2 {
    public final String errorCode;
    public final OcrGuideBaseActivity activity;

    public IdentityNetErrorCallback(OcrGuideBaseActivity activity, String errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void a() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrNetError", "status", "user cancel on net error");

        // Calling equals on the constant tolerates a null errorCode; only an exact rate-limit code
        // is passed on as is, and every other value, null included, becomes ZCODE_OCR_NET_ERROR.
        activity.a(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT.equals(errorCode) ?
                ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT : ToygerConst.ZcodeConstants.ZCODE_OCR_NET_ERROR);
    }
}
