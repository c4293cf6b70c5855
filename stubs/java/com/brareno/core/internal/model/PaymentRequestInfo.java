// Stand-in for the game platform's client library (com.brareno.core): what a payment page needs to know.
package com.brareno.core.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.model.ProductBase;
import com.brareno.core.model.YN;

import java.util.HashMap;
import java.util.Map;

/**
 * The first-payment check's answer (is payment info on file, are limits reached) and what the
 * pay page is sent (product, transaction, game auth, recipient).
 */
public class PaymentRequestInfo implements Parcelable {
	private String result;
	private YN quotaMember = YN.N;
	private YN quotaApp = YN.N;
	private String appName;
	private ProductBase product;
	private long productId;
	private String transactionId;
	private String gameAuth;
	private long toMemberId;
	private HashMap<String, String> paymentRequestFingerprint = new HashMap<String, String>();

	public PaymentRequestInfo() {
	}

	public PaymentRequestInfo(String result, YN quotaMember, YN quotaApp, String appName, ProductBase product) {
		this.result = result;
		this.quotaMember = quotaMember;
		this.quotaApp = quotaApp;
		this.appName = appName;
		this.product = product;
		this.productId = product == null ? 0 : product.getProductId();
	}

	/** "EXIST": payment info on file; "INVALID": on file but unusable; null: none yet. */
	public String getResult() {
		return result;
	}

	public YN getQuotaMember() {
		return quotaMember;
	}

	public YN getQuotaApp() {
		return quotaApp;
	}

	public String getAppName() {
		return appName;
	}

	public ProductBase getProduct() {
		return product;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getGameAuth() {
		return gameAuth;
	}

	public void setGameAuth(String gameAuth) {
		this.gameAuth = gameAuth;
	}

	public long getToMemberId() {
		return toMemberId;
	}

	public void setToMemeberId(long toMemberId) {
		this.toMemberId = toMemberId;
	}

	/** The signed fields a card pay page is sent. */
	public Map<String, String> getPaymentRequestFingerprint() {
		return paymentRequestFingerprint;
	}

	public void setPaymentRequestFingerprint(Map<String, String> fingerprint) {
		paymentRequestFingerprint = new HashMap<String, String>(fingerprint);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(result);
		out.writeString(quotaMember == null ? null : quotaMember.name());
		out.writeString(quotaApp == null ? null : quotaApp.name());
		out.writeString(appName);
		out.writeSerializable(product);
		out.writeLong(productId);
		out.writeString(transactionId);
		out.writeString(gameAuth);
		out.writeLong(toMemberId);
		out.writeSerializable(paymentRequestFingerprint);
	}

	@SuppressWarnings("unchecked")
	PaymentRequestInfo(Parcel in) {
		result = in.readString();
		String yn = in.readString();
		quotaMember = yn == null ? null : YN.valueOf(yn);
		yn = in.readString();
		quotaApp = yn == null ? null : YN.valueOf(yn);
		appName = in.readString();
		product = (ProductBase) in.readSerializable();
		productId = in.readLong();
		transactionId = in.readString();
		gameAuth = in.readString();
		toMemberId = in.readLong();
		paymentRequestFingerprint = (HashMap<String, String>) in.readSerializable();
	}

	public static final Parcelable.Creator<PaymentRequestInfo> CREATOR = new Parcelable.Creator<PaymentRequestInfo>() {
		@Override
		public PaymentRequestInfo createFromParcel(Parcel in) {
			return new PaymentRequestInfo(in);
		}

		@Override
		public PaymentRequestInfo[] newArray(int size) {
			return new PaymentRequestInfo[size];
		}
	};
}
