/*
 * Holds a title, a subtitle and an `android.resource` URI for a drawable. The URI's package prefix
 * is picked by whether the "tstore" flag is on when the object is built. All fields are final, so
 * the values never change after construction.
 */
package co.kr.tortara.tapsonic;

import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.Log;

final class ImageResource {
    private final String defaultDrawablePrefix;
    private final String imageUri;
    private final String tstoreDrawablePrefix;
    private final String title;
    private final String subtitle;

    public ImageResource(String title, String subtitle, String fileName) {
        this.defaultDrawablePrefix = "android.resource://co.kr.tortara.tapsonic/drawable/";
        this.tstoreDrawablePrefix = "android.resource://co.kr.tortara.tapsonic_tstore/drawable/";

        this.title = title;
        this.subtitle = subtitle;
        // Drops the last four characters, taken as an extension, so "cover.png" becomes "cover"; a
        // name shorter than four characters throws `StringIndexOutOfBoundsException`.
        String baseName = fileName.substring(0, fileName.length() - 4);
        // The flag is read once here, so turning it on later does not change the URIs of existing
        // objects.
        if (EnvConfig.isFlagOn("tstore")) {
            this.imageUri = tstoreDrawablePrefix + baseName;
        } else {
            this.imageUri = defaultDrawablePrefix + baseName;
        }
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getImageUri() {
        return imageUri;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    protected final void finalize() throws Throwable {
        getClass().getName();
        Log.getInstance();
        super.finalize();
    }
}
