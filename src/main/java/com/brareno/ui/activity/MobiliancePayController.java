/*
 * Opens a payment page in a WebView by POSTing callback parameters to a product-specific address.
 * openEntryPage picks the body fields by the product type given to the constructor. makeURL
 * derives the scheme, host and path from the configured target server, the app id and the
 * request's product id.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

class MobiliancePayController implements PayController {


    PaymentRequestInfo paymentRequestInfo;
    ProductBase.ProductType productType;

    @Override
    public void openEntryPage(WebView webView) {
        // callback params
        final StringBuffer paramBuffer = new StringBuffer();
        // Only APP and VCASH add fields, so any other product type posts an empty body. Values are
        // concatenated as they are, without URL-encoding.
        switch (productType) {
            case APP:
                paramBuffer.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno" + "&tid=" + paymentRequestInfo.getTransactionId());
                if (paymentRequestInfo.getGameAuth() != null)
                    paramBuffer.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
                break;
            case VCASH:
                paramBuffer.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno");
                // toMemberId is sent only when positive, so a zero or negative id leaves the
                // parameter out.
                if(paymentRequestInfo.getToMemberId() > 0)
                    paramBuffer.append("&toMemberId=" + paymentRequestInfo.getToMemberId());
                break;
        }

        webView.postUrl(makeURL(), EncodingUtils.getBytes(paramBuffer.toString(), "utf-8"));
    }

    private String makeURL() {
        RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        RequestScheme scheme;
        if (apiHost == RequestProcessor.ApiHost.QA) {
            scheme = RequestScheme.HTTP;
        } else {
            scheme = RequestScheme.HTTPS;
        }
        HttpHost host = new HttpHost(apiHost.host, scheme.port, scheme.name());

        long appId = PPCore.getInstance().getConfig().appId;
        // APP products go under /mbill/ and every other type goes under /mcash/. For appId 5 and
        // product id 7, an APP address ends in /mbill/5/product/7/pay#home.
        if (productType == ProductBase.ProductType.APP)
            return host.toString() + apiHost.urlPrefix + "/mbill/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home";
        return host.toString() + apiHost.urlPrefix + "/mcash/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home";
    }

    MobiliancePayController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
        this.productType = productType;
        this.paymentRequestInfo = paymentRequestInfo;
    }


}
