package elnedor;

import com.alipay.face.ui.OcrGuideBaseActivity;
import com.alipay.face.ui.overlay.OcrIdentityErrorOverlay;

public class IdentityErrorCallback implements OcrIdentityErrorOverlay.c_2 {

    public final OcrGuideBaseActivity activity;

    public IdentityErrorCallback(OcrGuideBaseActivity activity) {
        this.activity = activity;
        
    }

    // Nothing is done when the error overlay reports back.
    @Override
    public void a() {
    }
}
