package yuju.yujulibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class YujuUtils {

    /**
     * Called after setContentView: the dialog's window takes the screen's full width and the height
     * its content needs.
     */
    public static void setupYujuDialog(Context context, Dialog dialog) {
        dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
