// Stand-in for the Kaixin SDK's authorisation listener (obfuscated as com.a.a.b.a).
package com.a.a.b;

import android.os.Bundle;

public interface a_2 {
	void onAuthComplete(Bundle values);
	void onAuthError(com.a.a.a.a_2 error);
	void onAuthCancel(Bundle values);
	void onAuthCancelLogin();
	void onCancel();
}
