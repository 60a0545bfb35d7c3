// Stand-in for the Alipay face SDK's ToygerConst (the face SDK, a host of elnedor/*, is not served):
// the codes an OCR screen ends with.
package com.alipay.face;

public class ToygerConst {
    public static class ZcodeConstants {
        public static final String ZCODE_NET_OVER_RATE_LIMIT = "NET_OVER_RATE_LIMIT";
        public static final String ZCODE_OCR_NET_ERROR = "OCR_NET_ERROR";
    }
}
