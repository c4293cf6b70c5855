/*
 * Holds static state shared by the login dialog activities and moves them from one dialog to the
 * next. Before a dialog navigates away, it can stash its bundle under its own class in
 * dialogBundle, and PPLoginDialog reads that bundle back on create. openDialog starts the next
 * dialog with an OPENER extra and finishes the current one. The login callback and merged app list
 * are handed out and nulled by the unregister methods or by quitLogin. DialogLoginCallback routes
 * a successful login to the merge controller's result, to adult approval, or to quitLogin.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogHelper {

    /**
     * Keyed by dialog class, so each class keeps at most one stashed bundle; registering again for
     * the same class replaces the earlier one.
     */
    private static Map<Class<? extends PPDialog>, Bundle> dialogBundle     = new HashMap<Class<? extends PPDialog>, Bundle>();
    private static ApiCallback<Member>                    loginDialogCb    = null;
    private static ArrayList<App>                         apps             = null;

    public static void clearBundleMap() {
        dialogBundle.clear();
    }

    /**
     * When the merge controller opened the dialog, the credentials and app list go back to it as
     * an activity result with code 8824. Otherwise the login dialog's own bundle is stashed so it
     * can be rebuilt on return, and the merge confirm dialog opens with these values as extras.
     */
    static void handleAccountMergeRequire(PPLoginDialog act, String email, String passwd, String apps) {
        if (act.getOpener().equals(PPMemberMergeControlActivity.class.getName())) {
            Intent result = new Intent();
            result.putExtra("EMAIL", email);
            result.putExtra("ETC", passwd);
            result.putExtra("MERGE_APP_LIST", apps);
            act.setResult(8824, result);
            act.finish();
        }
        else {
            Bundle mergeApps = new Bundle ();
            mergeApps.putString("EMAIL", email);
            mergeApps.putString("ETC", passwd);
            mergeApps.putString("MERGE_APP_LIST", apps);
            DialogHelper.registerBundle(act.getClass(), act.getBundle());
            DialogHelper.openDialog(act, PPMemberMergeConfirm.class, mergeApps);
        }
    }

    static void openDialog(PPDialog currentActivity, Class<? extends PPDialog> actClz, Bundle bdl) {
        Intent intent = new Intent (currentActivity, actClz);
        if (bdl != null) {
            intent.putExtras(bdl);
        }
        // Receivers read this through PPLoginDialog.getOpener to decide whether to answer a merge
        // controller or continue the flow.
        intent.putExtra("OPENER", currentActivity.getClass().getName());
        // With these flags, an instance of the target already in the task has the activities above
        // it cleared and receives the intent, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    static void quitLogin(PPDialog currentActivity, boolean loginCanceled, Member member) {
        clearBundleMap();
        // The callback is taken and cleared before anything is reported, so one registration is
        // answered at most once even if quitLogin runs again.
        ApiCallback<Member> apiCb = loginDialogCb;
        loginDialogCb = null;
        apps = null;
        currentActivity.finish();

        if (apiCb == null)
            return;
        
        if (loginCanceled) {
            apiCb.onError(new TaskCanceledException("User canceled login"));
        }
        else {
            apiCb.onSuccess(member);
        }
    }

    public static void registerBundle(Class<? extends PPDialog> actClz, Bundle bdl) {
        if (bdl != null) {
            dialogBundle.put(actClz, bdl);
        }
    }

    public static void registerLoginCb(ApiCallback<Member> cb) {
        loginDialogCb = cb;
    }

    public static void registerMergedApps(ArrayList<App> mergedApps) {
        apps = mergedApps;
    }

    public static Bundle unregisterBundle(Class<? extends PPDialog> actClz) {
        return dialogBundle.remove(actClz);
    }

    public static ApiCallback<Member> unregisterLoginCb() {
        ApiCallback<Member> returnValue = loginDialogCb;
        loginDialogCb = null;
        return returnValue;
    }

    public static ArrayList<App> unregisterMergedApps() {
        ArrayList<App> returnValue = apps;
        apps = null;
        return returnValue;
    }

    static class DialogLoginCallback extends ApiCallbackAdapter<Member> {

        PPLoginDialog act;

        public DialogLoginCallback(PPLoginDialog act) {
            this.act = act;
        }

        @Override
        public void onSuccess(Member member) {
            act.stopLoading();
            if (act.getOpener().equals(PPMemberMergeControlActivity.class.getName())) {
                act.setResult(Activity.RESULT_OK);
                act.finish();
            }
            else {
                if (PPCore.getInstance().isRequireAdultAuth()) {
                    DialogHelper.registerBundle(act.getClass(), act.getBundle());
                    DialogHelper.openDialog(act, PPAdultApprove.class, null);
                }
                else {
                    DialogHelper.quitLogin(act, false, member);
                }
            }
        }
    }
}
