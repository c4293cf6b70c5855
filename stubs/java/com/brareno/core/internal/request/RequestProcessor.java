// Stand-in for the game platform's client library (com.brareno.core): where the platform's web pages live.
package com.brareno.core.internal.request;

import com.brareno.core.PPConfig;

public final class RequestProcessor {
	private RequestProcessor() {
	}

	/**
	 * The platform's hosts. Both point at this machine: the system property
	 * "brareno.platform.host" (or the variable BRARENO_PLATFORM_HOST) names it, 127.0.0.1 by
	 * default.
	 */
	public enum ApiHost {
		REAL("/api"), QA("/qa/api");

		public final String host;
		public final String urlPrefix;

		ApiHost(String urlPrefix) {
			this.host = localHost();
			this.urlPrefix = urlPrefix;
		}

		public static ApiHost getHostByApiServer(PPConfig.ApiServer server) {
			return server == PPConfig.ApiServer.QA ? QA : REAL;
		}

		private static String localHost() {
			String h = System.getProperty("brareno.platform.host");
			if (h == null || h.length() == 0) {
				h = System.getenv("BRARENO_PLATFORM_HOST");
			}
			return h == null || h.length() == 0 ? "127.0.0.1" : h;
		}
	}
}
