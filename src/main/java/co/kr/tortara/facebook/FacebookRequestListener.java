/*
 * Gives AsyncFacebookRunner.RequestListener an abstract base that adds no members.
 */
package co.kr.tortara.facebook;

import com.facebook.android.AsyncFacebookRunner;

public abstract class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
}
