/*
 * Shows the app's privacy policy. onCreate sets the title, reads the bundled privacy_policy.html
 * asset through generateContent, and renders it as HTML in the tv_content TextView. show() opens
 * this screen from any Context.
 */
package com.zentelio.miniworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PrivacyContractActivity extends Activity {


    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_contract);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        setTitle("隐私政策");
        mTvContent.setText(Html.fromHtml(generateContent(this)));
    }

    public static void show(Context context){
        Intent intent = new Intent(context,PrivacyContractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Copies the asset into memory 1024 bytes at a time and decodes it with the platform default
     * charset. Any failure while opening or reading is swallowed and an empty string is returned,
     * so the screen then shows no text.
     */
    private String generateContent(Activity context) {
        String result = "";
        try {
            InputStream in = context.getAssets().open("privacy_policy.html");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            result = outStream.toString();
            in.close();
            outStream.close();
        } catch (Exception e) {
        }
        return result;
    }
}
