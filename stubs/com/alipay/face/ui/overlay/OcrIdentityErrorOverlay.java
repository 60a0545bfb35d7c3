// Stand-in for the Alipay face SDK's OcrIdentityErrorOverlay (the face SDK, a host of elnedor/*, is not
// served): the overlay shown on an OCR identity error; c_2.a() is called when the user leaves it.
package com.alipay.face.ui.overlay;

public class OcrIdentityErrorOverlay {
    public interface c_2 {
        void a();
    }
}
