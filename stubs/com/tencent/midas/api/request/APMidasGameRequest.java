package com.tencent.midas.api.request;

/**
 * Stand-in for the billing SDK's game-currency charge (stubs/).
 */
public class APMidasGameRequest extends APMidasBaseRequest {
    public boolean isCanChange = true;
}
