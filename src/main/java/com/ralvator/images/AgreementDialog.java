package com.ralvator.images;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jd.doon.R;

/**
 * The agreement: a title, the text with its clickable spans, and two buttons. A tap on either
 * button closes the dialog and hands the button to the listener.
 */
public class AgreementDialog extends Dialog {
    private final TextView tv_dialog_ok;
    private final TextView tv_dialog_no;
    private View.OnClickListener onClickListener;

    /** content2, when not null, follows the text on a line of its own. */
    public AgreementDialog(Context context, SpannableString content, String content2, String title) {
        super(context);
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tv_dialog_content = findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText(content);
        if (content2 != null) {
            tv_dialog_content.append("\n" + content2);
        }
        tv_dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = findViewById(R.id.tv_dialog_no);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };
        tv_dialog_ok.setOnClickListener(close);
        tv_dialog_no.setOnClickListener(close);
    }

    public AgreementDialog setBtName(String ok, String no) {
        tv_dialog_ok.setText(ok);
        tv_dialog_no.setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
