/*
 * Screen actions a presenter may call: host activity, toasts, progress dialog, teardown.
 */
package hiver.farecalculator.ui;

import android.app.Activity;

public interface BaseView {
    Activity getActivity();

    void showShortToast(String message);

    void showProgressDialog(boolean isShow);

    void onDestroy();
}
