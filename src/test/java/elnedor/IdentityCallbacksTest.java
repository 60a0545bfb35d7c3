/*
 * Checks the OCR error callbacks on an OcrGuideBaseActivity built by Robolectric.
 * IdentityNetErrorCallback records a cancel event and finishes the screen with a result code,
 * while IdentityErrorCallback leaves the screen open.
 */
package elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.face.ToygerConst;
import com.alipay.face.ui.OcrGuideBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IdentityCallbacksTest {

    /**
     * Runs the callback's a() on a fresh activity, requires that the activity finishes, and
     * returns the "code" extra of its result intent.
     */
    private static String endCode(String errorCode) {
        OcrGuideBaseActivity activity = Robolectric.buildActivity(OcrGuideBaseActivity.class).setup().get();
        new IdentityNetErrorCallback(activity, errorCode).a();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getStringExtra("code");
    }

    @Test
    public void netErrorRecordsTheEventAndEndsOcrWithRateLimitOrNetError() {
        assertEquals(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT, endCode(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT));
        // The rate-limit code passes through unchanged, while Z5128 is replaced by
        // ZCODE_OCR_NET_ERROR.
        assertEquals(ToygerConst.ZcodeConstants.ZCODE_OCR_NET_ERROR, endCode("Z5128"));
        // Each endCode call logs one RecordService line, so two calls give two.
        assertEquals(2, ShadowLog.getLogsForTag("RecordService").stream()
                .filter(log -> log.msg.equals("LOG_INFO ocrNetError status user cancel on net error")).count());
    }

    @Test
    public void identityErrorLeavesTheOcrScreenOpen() {
        OcrGuideBaseActivity activity = Robolectric.buildActivity(OcrGuideBaseActivity.class).setup().get();
        new IdentityErrorCallback(activity).a();
        assertFalse(activity.isFinishing());
    }
}
