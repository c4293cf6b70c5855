/*
 * Builds a paygate URL from the configured API server and opens it in a WebView by posting
 * form-style parameters, with the product type deciding which parameters go in the body. The
 * constructor captures the product type and request info. openEntryPage reads the access token and
 * target country from PPCore when it is called.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PaygateController implements PayController {

	ProductBase.ProductType productType;
    PaymentRequestInfo paymentRequestInfo;

    public PaygateController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
        this.productType = productType;
        this.paymentRequestInfo = paymentRequestInfo;
    }

	/**
	 * Only Japan maps to "jp"; every other country falls back to "us".
	 */
	private String getLangCode() {
		if (PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.JPN) {
			return "jp";
		} else {
			return "us";
		}
	}

    private String makeURL() {
        RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPCore
                .getInstance().getConfig().targetServer);
        // The QA host uses plain HTTP and all other hosts use HTTPS; the port comes from the
        // chosen scheme.
        RequestScheme scheme = (host == RequestProcessor.ApiHost.QA) ? RequestScheme.HTTP : RequestScheme.HTTPS;
        HttpHost paygate = new HttpHost(host.host, scheme.port, scheme.name());

        // The URL is the scheme and host, the host's prefix, then /paygate/<pay type>/<product
        // id>/pay#home; for example, product id 42 ends in /42/pay#home.
        return productType == ProductBase.ProductType.APP ? paygate.toString() + host.urlPrefix
                + "/paygate/" + productType.productPayType + "/" + paymentRequestInfo.getProductId() + "/pay#home"
                : paygate.toString() + host.urlPrefix + "/paygate/"
                        + productType.productPayType + "/" + paymentRequestInfo.getProductId() + "/pay#home";
    }

	@Override
	public void openEntryPage(WebView wv) {
		StringBuffer sb = new StringBuffer();
		// APP sends token, transaction id and language, plus gameAuth when it is present; VCASH
		// sends token and language, plus toMemberId only when it is positive; any other type posts
		// an empty body.
		switch (productType) {
		case APP:
			sb.append("access_token="
					+ PPCore.getInstance().getAccessToken() + "&tid="
					+ paymentRequestInfo.getTransactionId() + "&lang="
					+ getLangCode());
            if(paymentRequestInfo.getGameAuth() != null) {
                sb.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
            }
			break;
		case VCASH:
			sb.append("access_token=" + PPCore.getInstance().getAccessToken()
					+ "&lang=" + getLangCode());
            if(paymentRequestInfo.getToMemberId() > 0) {
                sb.append("&toMemberId=" + paymentRequestInfo.getToMemberId());
            }
            break;
		}

        String postData = sb.toString();
		// The query string is posted to the URL as its UTF-8 bytes.
		wv.postUrl(makeURL(), EncodingUtils.getBytes(postData, "utf-8"));
	}
}
