// Stand-in for the game platform's client library (com.brareno.core): the app's platform settings.
package com.brareno.core;

/**
 * What the app tells the platform about itself: its id on the platform, its key and secret, the
 * server and country it uses, and the optional settings.
 */
public class PPConfig {
	public enum ApiServer {
		REAL, QA
	}

	public enum Country {
		GLOBAL, KOR, JPN, CHN
	}

	/** Payment gateways. */
	public enum PG {
		PAYGATE, CYBERPAY, MOBILI, MOP, CHINAPAYMENT
	}

	/** configOrientation: 1 portrait, 2 landscape, 0 the device's own. */
	public enum ScreenOrientation {
		SENSOR(0), PORTRAIT(1), LANDSCAPE(2);

		public final int configOrientation;

		ScreenOrientation(int configOrientation) {
			this.configOrientation = configOrientation;
		}
	}

	public static class OptionalConfig {
		public ScreenOrientation screenOrientation = ScreenOrientation.SENSOR;
		public PG pg = PG.PAYGATE;
		public LogLevel logLevel = LogLevel.WARN;
		public boolean isStandalone = false;
	}

	public final long appId;
	public final String appKey;
	public final String appSecret;
	public final ApiServer targetServer;
	public final Country targetCountry;
	public final OptionalConfig optionalConfig;

	public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer, Country targetCountry, OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer != null ? targetServer : ApiServer.REAL;
		this.targetCountry = targetCountry != null ? targetCountry : Country.GLOBAL;
		this.optionalConfig = optionalConfig != null ? optionalConfig : new OptionalConfig();
	}
}
