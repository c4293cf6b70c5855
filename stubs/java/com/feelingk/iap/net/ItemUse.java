// Stand-in for the T store billing SDK's ItemUse: the use count of an item (the app reads none of its fields).
package com.feelingk.iap.net;

public class ItemUse {
}
