// Stand-in for the T store billing SDK's ItemAuth: an item the user is entitled to (the app reads none of its fields).
package com.feelingk.iap.net;

public class ItemAuth {
}
