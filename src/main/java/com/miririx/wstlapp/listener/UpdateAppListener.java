/*
 * Reports how the update prompt ended; AppDialogUtil passes 0 when the user cancels.
 */
package com.miririx.wstlapp.listener;

public interface UpdateAppListener {
    /** 0: no update is needed now, the game goes on. */
    void onUpdateResult(int error_code);
}
