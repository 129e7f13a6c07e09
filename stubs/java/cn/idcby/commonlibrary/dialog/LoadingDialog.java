// Stand-in for the common library's LoadingDialog: a spinner and a text, built in code.
package cn.idcby.commonlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(40, 40, 40, 40);
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(30, 0, 0, 0);
        text.setText("加载中...");
        box.addView(text);
        setContentView(box);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String s) {
        text.setText(s);
    }
}
