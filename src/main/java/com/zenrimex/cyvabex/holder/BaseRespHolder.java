/*
 * Wraps an OpenSDK BaseResp, set once in the constructor and exposed through a getter.
 */
package com.zenrimex.cyvabex.holder;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class BaseRespHolder {

    private BaseResp response;

    public BaseRespHolder(BaseResp response) {
        this.response = response;
    }

    public BaseResp getResponse() {
        return response;
    }
}
