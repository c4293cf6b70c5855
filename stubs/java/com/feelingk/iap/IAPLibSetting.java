// Stand-in for the T store billing SDK's settings: the app, its billing-partner server and the listener.
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
