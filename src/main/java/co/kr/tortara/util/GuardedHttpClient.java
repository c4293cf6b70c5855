/*
 * Wraps a DefaultHttpClient behind the HttpClient interface and adds a request interceptor that
 * throws when the calling thread's httpForbidden flag is TRUE. create sets 20-second connect and
 * read timeouts, an 8192-byte socket buffer, no stale checking, no redirects and the given user
 * agent. It also builds a thread-safe connection manager for http on port 80 and https on port
 * 443. Every execute overload and getter forwards to the inner client, so the interceptor runs for
 * requests sent through any of them. shutdown2 shuts down the connection manager.
 */
package co.kr.tortara.util;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

public final class GuardedHttpClient implements HttpClient {

	/**
	 * Delegate that does the real work; it is built once in the constructor with the guarded
	 * processor.
	 */
	private final HttpClient client;

	public static GuardedHttpClient create(String useragent) {
		HttpParams httpParameters = new BasicHttpParams();
		// With stale checking off, a pooled connection is not tested before reuse; this saves a
		// round trip, but a connection the server has closed shows up as an I/O error on the
		// request.
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		// 20 * 1000 = 20000 ms for connecting; the next line sets the same limit for waiting on
		// data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		// With redirects off, 3xx responses reach the caller as they are, and no Location header
		// is followed.
		HttpClientParams.setRedirecting(httpParameters, false);
		HttpProtocolParams.setUserAgent(httpParameters, useragent);

		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets several threads share this one client and its pooled
		// connections.
		ThreadSafeClientConnManager connmg = new ThreadSafeClientConnManager(
				httpParameters, supportedSchemes);
		return new GuardedHttpClient(connmg, httpParameters);
	}

	public void shutdown2() {
		// Once the manager is shut down, this client can send no further requests.
		getConnectionManager().shutdown();
	}

	/**
	 * Each thread sees its own value; a thread that never set it gets null, and
	 * Boolean.TRUE.equals(null) is false, so its requests go through.
	 */
	private static final ThreadLocal<Boolean> httpForbidden = new ThreadLocal<Boolean>();

	private static final HttpRequestInterceptor forbidInterceptor = new HttpRequestInterceptor() {
		@Override
		public final void process(HttpRequest request, HttpContext context) {
			if (Boolean.TRUE.equals(httpForbidden.get())) {
				// The unchecked exception stops the request before it is sent and propagates out
				// of execute.
				throw new RuntimeException("This thread forbids HTTP requests");
			}
		}
	};

	private GuardedHttpClient(ClientConnectionManager conman, HttpParams params) {

		// Anonymous subclass overriding two factory methods of DefaultHttpClient: the default
		// context contents and the request processor.
		client = new DefaultHttpClient(conman, params) {

			@Override
			protected final HttpContext createHttpContext() {
				HttpContext context = new BasicHttpContext();
				// Only these three attributes are put in the context; no cookie store is set here.
				context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY,
						getAuthSchemes());
				context.setAttribute(ClientContext.COOKIESPEC_REGISTRY,
						getCookieSpecs());
				context.setAttribute(ClientContext.CREDS_PROVIDER,
						getCredentialsProvider());
				return context;
			}

			@Override
			protected final BasicHttpProcessor createHttpProcessor() {
				// super's processor keeps the standard request and response interceptors, and the
				// guard is appended after them.
				BasicHttpProcessor httpProcessor = super.createHttpProcessor();
				httpProcessor.addRequestInterceptor(forbidInterceptor);
				return httpProcessor;
			}

		};
	}

	/**
	 * @param target
	 * @param request
	 * @param responseHandler
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.HttpHost,
	 *      org.apache.http.HttpRequest,
	 *      org.apache.http.client.ResponseHandler)
	 */
	public final <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException {
		return client.execute(target, request, responseHandler);
	}

	/**
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.HttpHost,
	 *      org.apache.http.HttpRequest,
	 *      org.apache.http.client.ResponseHandler,
	 *      org.apache.http.protocol.HttpContext)
	 */
	public final <T> T execute(HttpHost arg0, HttpRequest arg1,
			ResponseHandler<? extends T> arg2, HttpContext arg3) throws IOException {
		// With a caller-supplied context createHttpContext is not used, but the processor and its
		// guard still run.
		return client.execute(arg0, arg1, arg2, arg3);
	}

	/**
	 * @param request
	 * @param responseHandler
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest,
	 *      org.apache.http.client.ResponseHandler)
	 */
	public final <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException {
		return client.execute(request, responseHandler);
	}

	/**
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest,
	 *      org.apache.http.client.ResponseHandler,
	 *      org.apache.http.protocol.HttpContext)
	 */
	public final <T> T execute(HttpUriRequest arg0,
			ResponseHandler<? extends T> arg1, HttpContext arg2) throws IOException {
		return client.execute(arg0, arg1, arg2);
	}

	/**
	 * @param target
	 * @param request
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.HttpHost,
	 *      org.apache.http.HttpRequest)
	 */
	public final HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return client.execute(target, request);
	}

	/**
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.HttpHost,
	 *      org.apache.http.HttpRequest, org.apache.http.protocol.HttpContext)
	 */
	public final HttpResponse execute(HttpHost arg0, HttpRequest arg1,
			HttpContext arg2) throws IOException {
		return client.execute(arg0, arg1, arg2);
	}

	/**
	 * @param request
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest)
	 */
	public final HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * @param arg0
	 * @param arg1
	 * @return
	 * @exception IOException
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest,
	 *      org.apache.http.protocol.HttpContext)
	 */
	public final HttpResponse execute(HttpUriRequest arg0, HttpContext arg1) throws IOException {
		return client.execute(arg0, arg1);
	}

	/**
	 * @return
	 * @see org.apache.http.client.HttpClient#getConnectionManager()
	 */
	public final ClientConnectionManager getConnectionManager() {
		// Returns the thread-safe manager passed in by create; shutdown2 goes through here.
		return client.getConnectionManager();
	}

	/**
	 * @return
	 * @see org.apache.http.client.HttpClient#getParams()
	 */
	public final HttpParams getParams() {
		return client.getParams();
	}
	
}
