// Stand-in for the game platform's client library (com.brareno.core): the token of a connected SNS account.
package com.brareno.core.internal.model;

import android.os.Bundle;

import com.brareno.core.model.SnsService;

import java.io.Serializable;

public class SnsServiceToken implements Serializable {
	private static final long serialVersionUID = 1L;

	public final SnsService service;
	/** Who the member is on the SNS. */
	public final String snsUserId;
	public final String token;
	public final String secret;

	public SnsServiceToken(SnsService service, String snsUserId, String token, String secret) {
		this.service = service;
		this.snsUserId = snsUserId;
		this.token = token;
		this.secret = secret;
	}

	/** From the values a Facebook log-in returns: access_token, and uid when it comes along. */
	public static SnsServiceToken getFBToken(Bundle values) {
		String token = values.getString("access_token");
		String uid = values.getString("uid");
		return new SnsServiceToken(SnsService.FB, uid != null ? uid : token, token, null);
	}

	public static SnsServiceToken getChineseSNSToken(SnsService service, String token, String secret) {
		return new SnsServiceToken(service, token, token, secret);
	}
}
