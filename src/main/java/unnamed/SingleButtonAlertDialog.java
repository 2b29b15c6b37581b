/*
 * The Builder collects resource ids, cancelability and a callback, and build hands it to the
 * private constructor, which turns them into one platform AlertDialog. Builder changes made after
 * build do not reach an already built dialog. show and dismiss just forward to that AlertDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysaro.mondelez.R;

/**
 * A titled message with one positive button, built through SingleButtonAlertDialog.Builder.
 */
public final class SingleButtonAlertDialog {

    private final AlertDialog dialog;

    private SingleButtonAlertDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        // Zero means the resource was never set, since int fields start at 0, so the title or
        // message is simply left out.
        if (builder.titleRes != 0) {
            alert.setTitle(builder.titleRes);
        }
        if (builder.contentRes != 0) {
            alert.setMessage(builder.contentRes);
        }
        alert.setCancelable(builder.cancelable);
        // Copied into a final local so the anonymous listener can use it. The callback receives
        // this wrapper, not the platform dialog.
        final DialogCallback callback = builder.positiveCallback;
        alert.setPositiveButton(builder.positiveTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onAction(SingleButtonAlertDialog.this);
                }
            }
        });
        dialog = alert.create();
    }

    public final void show() {
        dialog.show();
    }

    public final void dismiss() {
        dialog.dismiss();
    }

    /**
     * Run when the positive button is pressed. The dialog closes on its own only if the callback
     * dismisses it.
     */
    public interface DialogCallback {
        void onAction(SingleButtonAlertDialog dialog);
    }

    public static class Builder {
        final Context context;
        int titleRes;
        int contentRes;
        /**
         * The button is always added, and the default text is the same string okPositiveText sets.
         */
        int positiveTextRes = R.string.ok;
        /**
         * Only notCancelable changes this, and no method sets it back to true.
         */
        boolean cancelable = true;
        DialogCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int resId) {
            titleRes = resId;
            return this;
        }

        public Builder content(int resId) {
            contentRes = resId;
            return this;
        }

        /** The positive button reads "Exit". */
        public Builder exitPositiveText() {
            positiveTextRes = R.string.exit_app;
            return this;
        }

        /** The positive button reads "OK". */
        public Builder okPositiveText() {
            positiveTextRes = R.string.ok;
            return this;
        }

        /** Back and outside taps do not close the dialog. */
        public Builder notCancelable() {
            cancelable = false;
            return this;
        }

        /**
         * A later call replaces the earlier callback, and null leaves the button with no action
         * here.
         */
        public Builder onPositive(DialogCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public SingleButtonAlertDialog build() {
            return new SingleButtonAlertDialog(this);
        }
    }
}
