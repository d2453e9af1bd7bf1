/*
 * Extends the confirm callback with a cancel action, which CommonDialog calls from its cancel
 * button.
 */
package app.ui.dialog;

public interface CancelableConfirmListener extends ConfirmListener {

    void cancel();

}
