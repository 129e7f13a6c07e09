// Stand-in for the ChinaUMS unified payment SDK's UnifyPayRequest: the channel and its order data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
