/*
 * Supplies the drawable for an achievement: the lock icon when it is locked, the default icon when
 * it has no image URL, and otherwise whatever icon is currently held while a one-time download
 * fills it in. The first call with a URL starts an asynchronous fetch through ImageGetter. The
 * loaded bitmap is scaled to a square size and stored, and only the callback passed on that first
 * call is told.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Achievement;
import com.brareno.ui.R;

import java.util.concurrent.atomic.AtomicReference;

public class PPAchvImage implements PPImage {

    private boolean loading = false;


    /**
     * Both entries read the same dimension, so downloads are scaled to a square; the values are
     * read once at class load, which needs PPCore to already hold a context.
     */
    static final int[] achvImgCoord = new int[] {
        PPCore.getInstance()
        .getCtx()
        .getResources()
        .getDimensionPixelSize(R.dimen.pp_img_achv),
        PPCore.getInstance()
        .getCtx()
        .getResources()
        .getDimensionPixelSize(R.dimen.pp_img_achv)
    };


    final AtomicReference<BitmapDrawable> icon;
    final AtomicReference<BitmapDrawable> defaultIcon;
    final AtomicReference<BitmapDrawable> lockIcon;


    private Achievement achv;



    public PPAchvImage(BitmapDrawable icon, BitmapDrawable defaultIcon, BitmapDrawable lockIcon, Achievement achv) {
        this.icon = new AtomicReference<BitmapDrawable>(icon);
        this.defaultIcon = new AtomicReference<BitmapDrawable>(defaultIcon);

        this.lockIcon = new AtomicReference<BitmapDrawable>(lockIcon);
        this.achv = achv;
    }


    public BitmapDrawable getIcon(final PPImageCallback callback) {

        BitmapDrawable drawable;
        if (achv.getStatus() == Achievement.Status.LOCK) {
            drawable = lockIcon.get();
        } else {
            if (achv.getImgUrl() != null && achv.getImgUrl().length() > 0) {
                if (!loading) {
                    // Set before the request so later calls return the stored icon without
                    // fetching again; nothing resets it, so an error leaves the initial icon in
                    // place.
                    loading = true;
                    ImageGetter.getImage(new ImageCallbackAdapter() {
                        public void onLoad(final Bitmap bitmap) {
                            Bitmap newBitmap = ImageGetter.resize(bitmap, null, achvImgCoord);

                            icon.set(new BitmapDrawable(newBitmap));

                            if (callback != null) {
                                callback.onImageLoaded(icon.get());
                            }
                        }
                        public void onError(final Throwable e) {
                        }
                    }, achv.getImgUrl(), true);

                }

                // Returned at once, so the first call yields the constructor's icon and the
                // downloaded one appears only on later calls or through the callback.
                drawable = icon.get();
            }
            else {
                drawable = defaultIcon.get();
            }
        }
        return drawable;
    }
}
