// Stand-in for the Alipay face SDK's OcrGuideBaseActivity (the face SDK, a host of elnedor/*, is not
// served): the OCR screen; a(code) ends it, handing the code back to its caller in the result's
// "code" extra.
package com.alipay.face.ui;

import android.app.Activity;
import android.content.Intent;

public class OcrGuideBaseActivity extends Activity {
    public void a(String code) {
        setResult(RESULT_CANCELED, new Intent().putExtra("code", code));
        finish();
    }
}
