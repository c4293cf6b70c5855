/*
 * Posts a payment-entry form into a WebView. openEntryPage turns the request's fingerprint map
 * into a URL-encoded body and sends it with POST to the address makeURL builds from the configured
 * target server. Both fields are set once by the constructor and read only by openEntryPage.
 */
package com.brareno.ui.activity;

import android.util.Log;
import android.webkit.WebView;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

class CyberpayController implements PayController {

    PaymentRequestInfo paymentRequestInfo;
    ProductBase.ProductType productType;

    @Override
    public void openEntryPage(WebView webView) {
        // prepare post data
        StringBuilder builder = new StringBuilder();

        // Each pair becomes key=value& with only the value URL-encoded, so {amount: "10 00"} gives
        // amount=10+00&. An entry whose value fails to encode is skipped after a warning. At least
        // one entry must encode, since the trailing-& removal below would otherwise call
        // deleteCharAt(-1) and throw.
        for (Map.Entry entry : paymentRequestInfo.getPaymentRequestFingerprint().entrySet()) {
            try {
                builder.append((String) entry.getKey() + "=").append(URLEncoder.encode((String) entry.getValue(), "utf-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                Log.w("pplus", "encoding error:" + (String) entry.getValue());
            }
        }

        // remove last &
        builder.deleteCharAt(builder.length() - 1);

        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus_temp", "postdata:" + builder);
            Log.d("pplus_temp", "url:" + makeURL());
        }

        webView.postUrl(makeURL(), EncodingUtils.getBytes(builder.toString(), "utf-8"));
    }

    private String makeURL() {
        RequestScheme scheme;
        // The QA target uses plain HTTP and every other target uses HTTPS.
        if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
            scheme = RequestScheme.HTTP;
        } else {
            scheme = RequestScheme.HTTPS;
        }
        // Only the scheme name and the host name string go into the result; the port from
        // RequestScheme is passed to HttpHost but never appears in the returned address.
        HttpHost host = new HttpHost("billqa.example/m/rds", scheme.port, scheme.name());
        return scheme.name().toLowerCase() + "://" + host.getHostName();
    }

    CyberpayController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
        this.productType = productType;
        this.paymentRequestInfo = paymentRequestInfo;
    }

}
