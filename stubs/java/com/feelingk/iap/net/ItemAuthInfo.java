// Stand-in for the T store billing SDK's ItemAuthInfo: the entitlement of one item (the app reads none of its fields).
package com.feelingk.iap.net;

public class ItemAuthInfo {
}
