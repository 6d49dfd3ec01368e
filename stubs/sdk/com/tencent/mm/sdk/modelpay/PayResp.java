// Stand-in for the WeChat SDK (com.tencent.mm.sdk), not the vendor's code: the reply handleIntent hands to onResp.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
