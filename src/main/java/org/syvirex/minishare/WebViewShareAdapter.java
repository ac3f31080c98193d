/*
 * Feeds a list or grid with one cell per platform code from setPlatforms, reusing recycled cells
 * and filling each with an icon and a label chosen by a switch on the code. The share bundle and
 * the listener are read when a cell is tapped, not when it is built, so setting them after the
 * cells exist still takes effect. A code outside the known set shows no icon and its raw code as
 * the label.
 */
package org.syvirex.minishare;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentelio.miniworld.common.R;

/**
 * The cells of the share chooser, one a platform. A tap hands the platform and the share bundle
 * to the listener.
 */
public class WebViewShareAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so getCount is 0 before setPlatforms; the array is kept as given.
     */
    private String[] mPlatforms = new String[0];
    private Bundle mShareParams;
    private OnWebViewShareListener mListener;

    public WebViewShareAdapter(Context context) {
        mContext = context;
    }

    public WebViewShareAdapter setPlatforms(String[] platforms) {
        // notifyDataSetChanged is not called here, so an adapter that is already attached must be
        // refreshed by the caller.
        mPlatforms = platforms;
        return this;
    }

    public WebViewShareAdapter setShareParams(Bundle shareParams) {
        mShareParams = shareParams;
        return this;
    }

    public WebViewShareAdapter setOnWebViewShareListener(OnWebViewShareListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return mPlatforms.length;
    }

    @Override
    public Object getItem(int position) {
        return mPlatforms[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the platform array stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered, with attachToRoot false so the
            // parent view attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.webview_share_recycler_item, parent, false);
        }
        // A recycled cell gets a new listener on each bind, so a tap always reports the platform
        // the cell now shows.
        final String platform = mPlatforms[position];
        ImageView img = (ImageView) convertView.findViewById(R.id.webview_share_img);
        TextView tv = (TextView) convertView.findViewById(R.id.webview_share_tv);
        img.setImageResource(getIcon(platform));
        tv.setText(getName(platform));
        convertView.findViewById(R.id.webview_share_layout_recycler_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onWebViewShareClick(platform, mShareParams);
                }
            }
        });
        return convertView;
    }

    /**
     * 0 for an unknown code, which setImageResource treats as no image.
     */
    private static int getIcon(String platform) {
        switch (platform) {
            case "fx_wx":
                return R.drawable.ic_share_wechat;
            case "fx_pyq":
                return R.drawable.ic_share_moments;
            case "fx_qq":
                return R.drawable.ic_share_qq;
            case "fx_qqkj":
                return R.drawable.ic_share_qzone;
            case "fx_wb":
                return R.drawable.ic_share_weibo;
            case "fx_fb":
                return R.drawable.fx_fb;
            case "fx_tw":
                return R.drawable.fx_tw;
            default:
                return 0;
        }
    }

    /**
     * An unknown code is returned unchanged as its own label.
     */
    private static String getName(String platform) {
        switch (platform) {
            case "fx_wx":
                return "微信";
            case "fx_pyq":
                return "朋友圈";
            case "fx_qq":
                return "QQ";
            case "fx_qqkj":
                return "QQ空间";
            case "fx_wb":
                return "微博";
            case "fx_fb":
                return "Facebook";
            case "fx_tw":
                return "Twitter";
            default:
                return platform;
        }
    }
}
