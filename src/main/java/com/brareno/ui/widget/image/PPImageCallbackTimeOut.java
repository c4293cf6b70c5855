package com.brareno.ui.widget.image;

/**
 * Image callback that is also told when the load timed out, so the caller can try again.
 */
public abstract class PPImageCallbackTimeOut implements PPImageCallback {
    protected abstract void onTimeOut();
}
