/*
 * Base for login-flow dialogs: it finds its data bundle on create, reads the OPENER class name
 * from it and writes the bundle back into saved state, so subclasses can branch on who opened
 * them.
 */
package com.brareno.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public abstract class PPLoginDialog extends PPDialog {

    private Bundle bdl;
    
    String openerClassName = "";
    final String BDL_CUSTOM = "BDL_CUSTOM";
    
    private Bundle getCustomBdlFromSavedState(Bundle savedInstanceState) {
        Bundle dialogData = null;
        if (savedInstanceState != null)
            dialogData = savedInstanceState.getBundle(BDL_CUSTOM);
        return dialogData;
    }
    
    /**
     * Takes the first bundle found. It checks, in order, a bundle stashed in DialogHelper for this
     * class (removed as it is read), then BDL_CUSTOM from saved state, then the intent extras. The
     * extras are registered, so a later instance of this class finds them first.
     */
    private Bundle processBundle(Bundle savedInstanceState) {
        Bundle data = null;
        
        data = DialogHelper.unregisterBundle(getClass());
        if (data == null) {
            data = getCustomBdlFromSavedState(savedInstanceState);
        }
        if (data == null) {
            data = getIntent().getExtras();
            DialogHelper.registerBundle(getClass(), data);
        }
        return data;
    }
    
    Bundle getBundle() {
        return bdl;
    }
    
    String getOpener() {
        return openerClassName;
    }

    /**
     * Handle token expired exception. Show dialog and finish current activity.
     */
    protected void handleTokenException() {
        UIHelper.showConfirmDiag(this, getString(R.string.pp_err_token_expired), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.openDialog(PPLoginDialog.this, PPLogin.class, null);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bdl = processBundle(savedInstanceState);
        if (bdl != null) {
            // Without a bundle, openerClassName keeps its empty default, so opener comparisons in
            // subclasses come out unequal.
            openerClassName = bdl.getString("OPENER");
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getCustomBdlFromSavedState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving bdl lets a recreated activity recover it in processBundle's second step.
        if (bdl != null) {
            outState.putBundle(BDL_CUSTOM, bdl);
        }
        super.onSaveInstanceState(outState);
    }
}
