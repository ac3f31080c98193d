/*
 * A dialog with no title bar that shows the privacy text, a link and two buttons. The link opens
 * the privacy contract page, while agree and disagree go to callbacks that are read at click time,
 * so the callbacks may be set before or after the dialog is shown.
 */
package com.zentelio.miniworld.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zentelio.miniworld.PrivacyContractActivity;
import com.zentelio.miniworld.R;

/**
 * 隐私政策弹框：链接打开隐私政策页面，按钮 同意 / 不同意 交给调用方处理。
 */
public class PrivacyDialog extends Dialog {
    private static final String TAG = "PrivacyDialog";

    public interface Event {
        void onClick();
    }

    private Event mEventAgree;
    private Event mEventDisagree;

    public PrivacyDialog(Context context) {
        super(context);
    }

    public void setEventAgree(Event event) {
        mEventAgree = event;
    }

    public void setEventDisagree(Event event) {
        mEventDisagree = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; once content is set, the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);

        // Opens the page from the dialog's context and leaves the dialog open behind it.
        findViewById(R.id.privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyContractActivity.show(getContext());
            }
        });
        // A button whose callback is null only logs the click. Nothing here dismisses the dialog,
        // so closing it is left to the callbacks.
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick(): agree");
                if (mEventAgree != null) {
                    mEventAgree.onClick();
                }
            }
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick(): disagree");
                if (mEventDisagree != null) {
                    mEventDisagree.onClick();
                }
            }
        });
    }
}
