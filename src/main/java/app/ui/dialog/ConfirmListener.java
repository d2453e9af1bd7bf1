package app.ui.dialog;

/**
 * Single-method callback run when the user confirms a dialog.
 */
public interface ConfirmListener {

    void onConfirm();

}
