/*
 * Loads one image from a URL in the background and hands out a placeholder drawable until it
 * arrives. getIcon and getPromotionBannerImg share the loading flag and the loadingIcon slot, so
 * whichever runs first starts the request, and later calls return the current drawable. On success
 * loadingIcon holds the result, scaled for getIcon and unscaled for the banner path; on a
 * non-timeout error it holds defaultIcon. isLoadingComplete reports that either outcome has
 * happened.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public class PPUrlImage implements PPImage {


    /**
     * Square fallback size used by getIcon when no custom size is set; read once at class load
     * from PPCore's context.
     */
    static final int[] defaultImgCoord = new int[] {
        PPCore.getInstance()
        .getCtx()
        .getResources()
        .getDimensionPixelSize(R.dimen.pp_img_profile_small),
        PPCore.getInstance()
        .getCtx()
        .getResources()
        .getDimensionPixelSize(R.dimen.pp_img_profile_small)
    };



    final AtomicReference<BitmapDrawable> loadingIcon;
    final BitmapDrawable defaultIcon;
    final String imgUrl;

    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Set on success and on a non-timeout error, but not on a banner timeout, so true means a
     * final drawable is in loadingIcon.
     */
    private AtomicBoolean isloadingCompleted = new AtomicBoolean(false);
    int[] customImgCoord = null;

    public PPUrlImage(BitmapDrawable preLoadingIcon, BitmapDrawable defaultIcon, String imgUrl) {
        this.loadingIcon = new AtomicReference<BitmapDrawable>(preLoadingIcon);


        this.defaultIcon = defaultIcon;
        this.imgUrl = imgUrl;
    }



    public BitmapDrawable getIcon(final PPImageCallback callback) {
        if (!loading.get()) {
                // Marked before the request so repeat calls, during or after the download, don't
                // start another one.
                loading.set(true);
                ImageGetter.getImage(new ImageCallbackAdapter() {

                    @Override
                    public void onError(Throwable e) {
                        isloadingCompleted.set(true);
                        loadingIcon.set(defaultIcon);
                        if (callback != null) {
                            callback.onImageLoaded(defaultIcon);
                        }

                    }

                    @Override
                    public void onLoad(Bitmap bitmap) {
                        isloadingCompleted.set(true);

                        // Read only when the bitmap arrives, so setCustomImageCoord takes effect
                        // if called any time before the download finishes.
                        final int[] imgCoord = (customImgCoord != null ) ? customImgCoord : defaultImgCoord;
                        Bitmap newBitmap = ImageGetter.resize(bitmap, null,  imgCoord);

                        loadingIcon.set(new BitmapDrawable(newBitmap));

                        if (callback != null) {
                            // The callback gets a new drawable wrapping the same scaled bitmap,
                            // not the instance stored in loadingIcon.
                            callback.onImageLoaded(new BitmapDrawable(newBitmap));
                        }
                    }
                }, imgUrl, true);

        }
        return loadingIcon.get();
    }



    public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callbackWithTimeOut) {
        if (!loading.get()) {
            loading.set(true);

            ImageGetter.getImage(new ImageCallbackAdapter() {

                @Override
                public void onError(Throwable throwable) {
                // Three timeout kinds are recognised: the library's own TimeoutException and the
                // socket and connect timeouts from the network stack.
                if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {

                        if (callbackWithTimeOut != null) {
                            callbackWithTimeOut.onTimeOut();
                        }
                        // Clearing the flag lets the next call to either loader retry, while
                        // loadingIcon keeps its placeholder.
                        loading.set(false);
                    }
                else {
                        isloadingCompleted.set(true);
                        loadingIcon.set(defaultIcon);

                        if (callbackWithTimeOut != null) {
                            callbackWithTimeOut.onImageLoaded(defaultIcon);
                        }
                    }
                }

                @Override
                public void onLoad(Bitmap bitmap) {
                    isloadingCompleted.set(true);
                    // Unlike getIcon, the banner bitmap is stored at its downloaded size without
                    // resizing.
                    loadingIcon.set(new BitmapDrawable(bitmap));

                   if (callbackWithTimeOut != null) {
                       callbackWithTimeOut.onImageLoaded(new BitmapDrawable(bitmap));
                   }
                }
            }, imgUrl, true);
        }

        return loadingIcon.get();
    }


    public boolean isLoadingComplete() {
        return isloadingCompleted.get();
    }



    /**
     * Returns this for chaining, e.g. new PPUrlImage(a, b,
     * url).setCustomImageCoord(size).getIcon(cb); the array is kept by reference as the resize
     * target.
     */
    public PPUrlImage setCustomImageCoord(int[] c) {
        this.customImgCoord = c;
        return this;
    }

}
