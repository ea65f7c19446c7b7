/*
 * Builds its own horizontal row in code: a 16 dp agree box, then two underlined 12 sp links in the
 * theme colour, one for the terms text and one for the privacy text. Clicks on all three go to
 * onClick. The box toggles termIvClicked and swaps its image, while each link forwards the click
 * to its own listener if one is set. Callers read the agreement through isTermIvClicked.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;

/**
 * The terms row under the login forms: an agree box, the terms text and the privacy link. It
 * builds its own children, so the layouts declare it empty.
 */
public class ServiceTermView extends LinearLayout implements View.OnClickListener {
    private ImageView termIv;
    private TextView termTv;
    private TextView privacyTv;
    /**
     * Starts false, so the box shows as unticked until the user taps it.
     */
    private boolean termIvClicked;

    private OnTvClickListener tvClickListener;
    private View.OnClickListener privacyListener;

    public ServiceTermView(Context context) {
        this(context, null);
    }

    public ServiceTermView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int boxSize = DensityUtils.dip2px(context, 16);
        termIv = new ImageView(context);
        termIv.setId(R.id.view_serviceterm_agree_iv);
        termIv.setImageResource(R.drawable.vsdk_termservice_unclicked);
        termIv.setOnClickListener(this);
        LayoutParams ivParams = new LayoutParams(boxSize, boxSize);
        ivParams.rightMargin = DensityUtils.dip2px(context, 5);
        addView(termIv, ivParams);

        // The terms link sits right after the box's 5 dp margin, and the privacy link is pushed 8
        // dp further along.
        termTv = addLink(context, R.string.vsdk_service_term_text, 0);
        privacyTv = addLink(context, R.string.vsdk_service_term_privacy, DensityUtils.dip2px(context, 8));
    }

    private TextView addLink(Context context, int textRes, int leftMargin) {
        TextView link = new TextView(context);
        link.setText(textRes);
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        link.setTextColor(getResources().getColor(R.color.vsdk_theme_main));
        // Adds the underline flag while keeping the flags the TextView already has.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The row itself handles the links' clicks, so onClick tells the three children apart by
        // identity.
        link.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        addView(link, params);
        return link;
    }

    /**
     * True when the agree box is ticked.
     */
    public boolean isTermIvClicked() {
        return termIvClicked;
    }

    public void setOnTvClickListener(OnTvClickListener listener) {
        this.tvClickListener = listener;
    }

    public void setOnPrivacyListener(View.OnClickListener listener) {
        this.privacyListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == termIv) {
            // Each tap flips the state, so a second tap unticks the box again.
            termIvClicked = !termIvClicked;
            termIv.setImageResource(termIvClicked ? R.drawable.vsdk_termservice_clicked : R.drawable.vsdk_termservice_unclicked);
        } else if (v == termTv) {
            // With no listener set, taps on the link do nothing.
            if (tvClickListener != null) {
                tvClickListener.onTvClick(v);
            }
        } else if (v == privacyTv) {
            if (privacyListener != null) {
                privacyListener.onClick(v);
            }
        }
    }

    /**
     * Receives the terms link that was tapped.
     */
    public interface OnTvClickListener {
        void onTvClick(View view);
    }
}
