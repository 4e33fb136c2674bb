/*
 * Shows a five-level rating page where tapping a row selects a score from 5 for the top row down
 * to 1 for the bottom row. The confirm button sends that score through XNSendMsg. The chosen score
 * lives in evaluate: every row listener writes it and then calls mColorselect, which repaints all
 * five rows so only the matching one looks selected. Cancel closes the page without sending
 * anything. onCreate must call setContentView before initView, because initView looks up every
 * view and initdata then attaches listeners to them.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.xnbase.XNSendMsg;
import com.mitenia.xnlibrary.R;

public class ValuationActivity extends Activity {

    /**
     * Clickable row containers; initdata gives each one its own fixed score.
     */
    RelativeLayout re_vgood;
    RelativeLayout re_good;
    RelativeLayout re_ordinary;
    RelativeLayout re_displeasure;
    RelativeLayout re_ungood;
    RelativeLayout re;
    /**
     * Labels and icons of the five rows, recoloured and swapped by mColorselect.
     */
    TextView sdk_item_vgood;
    TextView sdk_item_good;
    TextView sdk_item_ordinary;
    TextView sdk_item_displeasure;
    TextView sdk_item_ungood;
    ImageView item_vgood;
    ImageView item_good;
    ImageView item_ordinary;
    ImageView item_displeasure;
    ImageView item_ungood;
    TextView sdk_cancel;
    TextView sdk_define;

    /**
     * Current score from 5 to 1. Starting at 5 means the top row appears selected, and 5 is what
     * gets sent if confirm is pressed without any tap.
     */
    int evaluate = 5;
    /**
     * Static, so the posted-message text loaded from resources is readable without an instance; it
     * is reloaded each time this page is created.
     */
    public static String vtext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_valuationpage);
        vtext = this.getResources().getString(R.string.xn_xnsendmsg_posted);
        initView();
    }

    public void initView() {
        // 非常好
        item_vgood = (ImageView) findViewById(R.id.item_vgood);
        sdk_item_vgood = (TextView) findViewById(R.id.sdk_item_vgood);
        // 比较好
        item_good = (ImageView) findViewById(R.id.item_good);
        sdk_item_good = (TextView) findViewById(R.id.sdk_item_good);
        // 一般
        item_ordinary = (ImageView) findViewById(R.id.item_ordinary);
        sdk_item_ordinary = (TextView) findViewById(R.id.sdk_item_ordinary);
        // 不满意
        item_displeasure = (ImageView) findViewById(R.id.item_displeasure);
        sdk_item_displeasure = (TextView) findViewById(R.id.sdk_item_displeasure);
        // 非常不满意
        item_ungood = (ImageView) findViewById(R.id.item_ungood);
        sdk_item_ungood = (TextView) findViewById(R.id.sdk_item_ungood);
        // 取消
        sdk_cancel = (TextView) findViewById(R.id.sdk_cancel);
        // 提交
        sdk_define = (TextView) findViewById(R.id.sdk_define);

        re_vgood = (RelativeLayout) findViewById(R.id.re_vgood);
        re_good = (RelativeLayout) findViewById(R.id.re_good);
        re_ordinary = (RelativeLayout) findViewById(R.id.re_ordinary);
        re_displeasure = (RelativeLayout) findViewById(R.id.re_displeasure);
        re_ungood = (RelativeLayout) findViewById(R.id.re_ungood);
        // Paints the default selection before any tap, once all row views have been looked up.
        mColorselect(evaluate);

        initdata();
    }

    private void initdata() {
        re_vgood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Row scores run 5 for re_vgood, 4 for re_good, 3 for re_ordinary, 2 for
                // re_displeasure and 1 for re_ungood.
                evaluate = 5;
                mColorselect(evaluate);
            }
        });

        re_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                evaluate = 4;
                mColorselect(evaluate);
            }
        });

        re_ordinary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                evaluate = 3;
                mColorselect(evaluate);
            }
        });

        re_displeasure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                evaluate = 2;
                mColorselect(evaluate);
            }
        });

        re_ungood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                evaluate = 1;
                mColorselect(evaluate);
            }
        });
        sdk_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sdk_define.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // valuations is set to 1 before the score goes out. The first two sendScore
                // arguments are fixed at "5" and "1", and only the third carries the chosen score,
                // e.g. tapping re_ordinary then confirming sends "3".
                MessagePlusAdapter.valuations = 1;
                XNSendMsg.getInstance().sendScore(String.valueOf(5), String.valueOf(1), String.valueOf(evaluate));
                finish();
            }
        });
    }

    /**
     * Each row is tested against score on its own. A score of 1 to 5 gives exactly one row the
     * selected icon and colour, e.g. 3 selects only re_ordinary, while any other value leaves all
     * five unselected. Resources.getColor(int) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    protected void mColorselect(int score) {
        if (score == 5) {
            item_vgood.setImageResource(R.drawable.sdk_pj_item_select);
            sdk_item_vgood.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
        } else {
            item_vgood.setImageResource(R.drawable.sdk_pj_item_un);
            sdk_item_vgood.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
        }
        if (score == 4) {
            item_good.setImageResource(R.drawable.sdk_pj_item_select);
            sdk_item_good.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
        } else {
            item_good.setImageResource(R.drawable.sdk_pj_item_un);
            sdk_item_good.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
        }
        if (score == 3) {
            item_ordinary.setImageResource(R.drawable.sdk_pj_item_select);
            sdk_item_ordinary.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
        } else {
            item_ordinary.setImageResource(R.drawable.sdk_pj_item_un);
            sdk_item_ordinary.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
        }
        if (score == 2) {
            item_displeasure.setImageResource(R.drawable.sdk_pj_item_select);
            sdk_item_displeasure.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
        } else {
            item_displeasure.setImageResource(R.drawable.sdk_pj_item_un);
            sdk_item_displeasure.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
        }
        if (score == 1) {
            item_ungood.setImageResource(R.drawable.sdk_pj_item_select);
            sdk_item_ungood.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
        } else {
            item_ungood.setImageResource(R.drawable.sdk_pj_item_un);
            sdk_item_ungood.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
        }
    }
}
