// Stand-in for the game platform's service behind com.brareno.core: products and payments (unpaid unless a test sets otherwise).
package com.brareno.core.internal.platform;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.platform.Platform.AppRec;
import com.brareno.core.internal.platform.Platform.Client;
import com.brareno.core.internal.platform.Platform.MemberRec;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.GoogleIAPRequest;
import com.brareno.core.model.GoogleIAPResult;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.core.model.YN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the operator set up, and the payments for them. No payment service stands
 * behind the platform: every payment answers unpaid (API_ERR_NOT_EXIST_MEMBER_PAY_INFO, no
 * payment info on file) unless a test's own call (Platform.setPurchasesGoThrough) lets them go
 * through. Spending game currency already owned is no payment and always works.
 */
public final class Store {
	static final class TxRec {
		final String tid;
		final long memberId;
		final long productId;
		final long price;
		String status;
		final Date date;

		TxRec(String tid, long memberId, long productId, long price, String status) {
			this.tid = tid;
			this.memberId = memberId;
			this.productId = productId;
			this.price = price;
			this.status = status;
			this.date = new Date();
		}

		Payment toPayment() {
			return new Payment(tid, productId, price, status, date);
		}
	}

	static final class InvRec {
		final long seq;
		final long memberId;
		final long appId;
		final long productId;
		final long target;
		final String tid;
		final Date date = new Date();
		boolean consumed;

		InvRec(long seq, long memberId, long appId, long productId, long target, String tid) {
			this.seq = seq;
			this.memberId = memberId;
			this.appId = appId;
			this.productId = productId;
			this.target = target;
			this.tid = tid;
		}

		PurchaseResultLog toLog() {
			return new PurchaseResultLog(seq, productId, target, tid, date, consumed);
		}
	}

	static final class Charge {
		final long memberId;
		final long appId;
		final VaChargeHistory history;

		Charge(long memberId, long appId, VaChargeHistory history) {
			this.memberId = memberId;
			this.appId = appId;
			this.history = history;
		}
	}

	private final Platform p;
	boolean purchasesGoThrough;
	private final List<TxRec> transactions = new ArrayList<TxRec>();
	private final List<InvRec> inventory = new ArrayList<InvRec>();
	private final List<Charge> charges = new ArrayList<Charge>();
	/** Game-currency balances: "member|app" to amount. */
	private final Map<String, Long> balances = new HashMap<String, Long>();
	private long nextSeq = 1;

	Store(Platform p) {
		this.p = p;
	}

	void readApp(AppRec r, JSONObject o) throws JSONException {
		JSONArray a = o.optJSONArray("products");
		for (int i = 0; a != null && i < a.length(); i++) {
			r.products.add(AppProduct.generateFromMap(strings(a.getJSONObject(i))));
		}
		JSONArray v = o.optJSONArray("vaProducts");
		for (int i = 0; v != null && i < v.length(); i++) {
			r.vaProducts.add(VaProduct.generateFromMap(strings(v.getJSONObject(i))));
		}
	}

	private static Map<String, String> strings(JSONObject o) throws JSONException {
		Map<String, String> m = new HashMap<String, String>();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			m.put(key, o.getString(key));
		}
		return m;
	}

	private static ApiFailException unpaid() {
		return Platform.fail(ErrorCode.API_ERR_NOT_EXIST_MEMBER_PAY_INFO);
	}

	private static <T extends ProductBase> T find(List<T> l, long id) throws ApiFailException {
		for (T x : l) {
			if (x.getProductId() == id) {
				return x;
			}
		}
		throw Platform.fail(ErrorCode.API_ERR_NOT_EXIST_PRODUCT);
	}

	private static <T extends ProductBase> List<T> byCategory(List<T> l, String category) {
		List<T> r = new ArrayList<T>();
		for (T x : l) {
			if (category == null || category.equals(x.getCategory())) {
				r.add(x);
			}
		}
		return r;
	}

	// ---- products ------------------------------------------------------------------------------

	public List<AppProduct> products(Client c, String category) throws ApiFailException {
		synchronized (p) {
			return byCategory(p.app(c).products, category);
		}
	}

	public AppProduct product(Client c, long id) throws ApiFailException {
		synchronized (p) {
			return find(p.app(c).products, id);
		}
	}

	public List<VaProduct> vaProducts(Client c, String category) throws ApiFailException {
		synchronized (p) {
			return byCategory(p.app(c).vaProducts, category);
		}
	}

	public VaProduct vaProduct(Client c, long id) throws ApiFailException {
		synchronized (p) {
			return find(p.app(c).vaProducts, id);
		}
	}

	private ProductBase product(AppRec a, long id, boolean app) throws ApiFailException {
		return app ? find(a.products, id) : find(a.vaProducts, id);
	}

	// ---- payments ------------------------------------------------------------------------------

	/**
	 * Payment info is on file for every member (the platform asks the password before paying with
	 * it); paying with it answers unpaid unless a test lets purchases go through.
	 */
	public PaymentRequestInfo checkFirstPayment(Client c, long productId, boolean isApp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			p.me(c);
			AppRec a = p.app(c);
			ProductBase product = product(a, productId, isApp);
			return new PaymentRequestInfo("EXIST", YN.N, YN.N, a.app.getAppTitle(), product);
		}
	}

	public PaymentRequestInfo checkFirstPaymentWithFingerprint(Client c, long productId, String payType, String tid) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			PaymentRequestInfo info = checkFirstPayment(c, productId, ProductBase.ProductType.APP.productPayType.equals(payType));
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("appId", String.valueOf(c.appId));
			f.put("productId", String.valueOf(productId));
			f.put("payType", payType);
			f.put("tid", tid);
			info.setPaymentRequestFingerprint(f);
			info.setTransactionId(tid);
			return info;
		}
	}

	private void deliver(MemberRec me, long appId, ProductBase product, long target, String tid) {
		transactions.add(new TxRec(tid, me.id, product.getProductId(), product.getPriceVat(), "COMPLETE"));
		if (product instanceof VaProduct) {
			long to = target > 0 ? target : me.id;
			String key = to + "|" + appId;
			long amount = ((VaProduct) product).getAmount();
			balances.put(key, (balances.containsKey(key) ? balances.get(key) : 0) + amount);
			charges.add(new Charge(to, appId, new VaChargeHistory(product.getProductId(), amount, tid, new Date())));
		} else {
			inventory.add(new InvRec(nextSeq++, me.id, appId, product.getProductId(), target > 0 ? target : me.id, tid));
		}
	}

	/** Pays with the payment info on file, after the member's password. */
	public ProductBase processIdPayment(Client c, String payType, long productId, String password, String tid, String gameAuth, long toMemberId)
			throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			ProductBase product = product(a, productId, !ProductBase.ProductType.VCASH.productPayType.equals(payType));
			if (!p.passwordMatches(me, password)) {
				throw Platform.fail(ErrorCode.API_ERR_AUTH_MEMBER);
			}
			if (!purchasesGoThrough) {
				throw unpaid();
			}
			deliver(me, a.app.getAppId(), product, toMemberId, tid);
			return product;
		}
	}

	private TxRec transaction(MemberRec me, String tid) throws ApiFailException {
		for (TxRec t : transactions) {
			if (t.memberId == me.id && t.tid.equals(tid)) {
				return t;
			}
		}
		throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no transaction " + tid);
	}

	public boolean completeTransaction(Client c, String tid, String checkSum) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			TxRec t = transaction(p.me(c), tid);
			if (!"COMPLETE".equals(t.status)) {
				if (!purchasesGoThrough) {
					throw unpaid();
				}
				t.status = "COMPLETE";
			}
			return true;
		}
	}

	public Payment transaction(Client c, String tid) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			return transaction(p.me(c), tid).toPayment();
		}
	}

	public List<Payment> transactions(Client c, boolean incompleteOnly) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<Payment> l = new ArrayList<Payment>();
			for (TxRec t : transactions) {
				if (t.memberId == me.id && (!incompleteOnly || !"COMPLETE".equals(t.status))) {
					l.add(t.toPayment());
				}
			}
			return l;
		}
	}

	/** Items bought and not used yet, by product id. */
	public Map<String, List<PurchaseResultLog>> inventory(Client c) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			Map<String, List<PurchaseResultLog>> m = new LinkedHashMap<String, List<PurchaseResultLog>>();
			for (InvRec r : inventory) {
				if (r.target == me.id && r.appId == c.appId && !r.consumed) {
					String k = String.valueOf(r.productId);
					if (!m.containsKey(k)) {
						m.put(k, new ArrayList<PurchaseResultLog>());
					}
					m.get(k).add(r.toLog());
				}
			}
			return m;
		}
	}

	public PurchaseResultLog consume(Client c, long purchaseSeq, long timestamp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			for (InvRec r : inventory) {
				if (r.seq == purchaseSeq && r.target == me.id && !r.consumed) {
					r.consumed = true;
					return r.toLog();
				}
			}
			throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no unused item " + purchaseSeq);
		}
	}

	/** Opens a Google Play purchase: an incomplete transaction that registering completes. */
	public GoogleIAPRequest googleRequest(Client c, long productSeq, String tid, String sku, ProductBase.ProductType type, long price)
			throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			ProductBase product = product(p.app(c), productSeq, type != ProductBase.ProductType.VCASH);
			transactions.add(new TxRec(tid, me.id, product.getProductId(), price >= 0 ? price : product.getPriceVat(), "INCOMPLETE"));
			return new GoogleIAPRequest(tid, sku, "{\"tid\":\"" + tid + "\",\"member\":" + me.id + "}");
		}
	}

	public GoogleIAPResult googleRegister(Client c, String tid, String signature) throws PPException {
		synchronized (p) {
			try {
				MemberRec me = p.me(c);
				TxRec t = transaction(me, tid);
				if (!purchasesGoThrough) {
					throw new PPException("unpaid: Google Play did not confirm transaction " + tid);
				}
				AppRec a = p.app(c);
				ProductBase product;
				try {
					product = find(a.products, t.productId);
				} catch (ApiFailException e) {
					product = find(a.vaProducts, t.productId);
				}
				t.status = "COMPLETE";
				transactions.remove(t);
				deliver(me, a.app.getAppId(), product, 0, tid);
				return new GoogleIAPResult(tid, product);
			} catch (ApiFailException | TokenExpiredException e) {
				throw new PPException(e.getMessage(), e);
			}
		}
	}

	/** A T store receipt: the product is named by its id; no T store confirms it here. */
	public ProductBase tstore(Client c, String tid, String productCode, String price, String currency, boolean app)
			throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			ProductBase product;
			try {
				product = product(a, Long.parseLong(productCode.trim()), app);
			} catch (NumberFormatException e) {
				throw Platform.fail(ErrorCode.API_ERR_NOT_EXIST_PRODUCT);
			}
			if (!purchasesGoThrough) {
				throw unpaid();
			}
			deliver(me, a.app.getAppId(), product, 0, tid);
			return product;
		}
	}

	/** Buys amount of a product for the target members. */
	public List<PurchaseResultLog> purchase(Client c, long productSeq, long[] targets, int amount, String tid) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			AppProduct product = find(a.products, productSeq);
			if (!purchasesGoThrough) {
				throw unpaid();
			}
			List<PurchaseResultLog> l = new ArrayList<PurchaseResultLog>();
			for (long target : targets) {
				for (int i = 0; i < Math.max(1, amount); i++) {
					deliver(me, a.app.getAppId(), product, target, tid);
					l.add(inventory.get(inventory.size() - 1).toLog());
				}
			}
			return l;
		}
	}

	public VaProduct purchaseVa(Client c, long productSeq, String tid, long target) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			VaProduct product = find(a.vaProducts, productSeq);
			if (!purchasesGoThrough) {
				throw unpaid();
			}
			deliver(me, a.app.getAppId(), product, target, tid);
			return product;
		}
	}

	public PagingList<VaChargeHistory> charges(Client c, long productId, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<VaChargeHistory> l = new ArrayList<VaChargeHistory>();
			for (Charge ch : charges) {
				if (ch.memberId == me.id && ch.appId == c.appId && (productId < 1 || ch.history.getProductId() == productId)) {
					l.add(0, ch.history);
				}
			}
			return Social.page(l, pp);
		}
	}

	public List<VaAccount> accounts(Client c) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			Long b = balances.get(me.id + "|" + c.appId);
			List<VaAccount> l = new ArrayList<VaAccount>();
			l.add(new VaAccount(me.id, b == null ? 0 : b));
			return l;
		}
	}

	/** Spends game currency: price times count leaves the member's balance. */
	public VaAccount deduct(Client c, long productId, long price, long count, long value, String contents) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			String key = me.id + "|" + c.appId;
			long balance = balances.containsKey(key) ? balances.get(key) : 0;
			long cost = price * Math.max(1, count);
			if (cost < 0) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "field", "price");
			}
			if (cost > balance) {
				throw Platform.fail(ErrorCode.API_ERR_EXCEED_PAY_AMOUNT_MEMBER);
			}
			balances.put(key, balance - cost);
			return new VaAccount(me.id, balance - cost);
		}
	}
}
