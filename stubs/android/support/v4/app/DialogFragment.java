// Stand-in for the Android support library's DialogFragment: a fragment whose view is shown in an
// android.app.Dialog, added under a tag when shown and removed again when dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogFragment extends Fragment {
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    private int style;
    private int theme;
    private boolean cancelable = true;
    private Dialog dialog;

    /** Takes effect for a dialog shown afterwards. A theme of 0 means the default dialog theme. */
    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme;
    }

    /** When false, neither back nor a touch outside cancels the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Adds this fragment under the tag, builds a dialog whose content is onCreateView's view and
     * shows it, then calls onResume if the activity is resumed.
     */
    public void show(FragmentTransaction transaction, String tag) {
        // Unlike the library, which builds the dialog later through onCreateDialog as the
        // committed fragment is created, this stub builds and shows it at once and returns no
        // commit id.
        transaction.add(this, tag);
        transaction.commit();

        final Dialog shown = new Dialog(getActivity(), theme);
        dialog = shown;
        Window window = shown.getWindow();
        if (style != 0) {
            // Every style but the normal one drops the title bar.
            shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (style == STYLE_NO_FRAME || style == STYLE_NO_INPUT) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (style == STYLE_NO_INPUT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        view = onCreateView(shown.getLayoutInflater(), null, null);
        hasView = true;
        if (view != null) {
            shown.setContentView(view);
        }
        shown.setCancelable(cancelable);
        // A dialog closed some other way (e.g. cancelled by back) takes its fragment away too.
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) {
                    dismiss();
                }
            }
        });
        shown.show();
        resumeIfActivityResumed();
    }

    /** Removes this fragment (pausing it if the activity is resumed) and closes its dialog. */
    public void dismiss() {
        if (getFragmentManager() != null) {
            getFragmentManager().remove(this);
        }
        if (dialog != null) {
            Dialog closing = dialog;
            dialog = null;
            closing.dismiss();
        }
    }
}
