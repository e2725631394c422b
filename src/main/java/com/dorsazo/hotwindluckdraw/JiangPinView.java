/*
 * Stacks two full-size images: a background and, drawn over it because it is added second, a
 * selected overlay. Each layer can be set from a bitmap or from a drawable resource id,
 * independently of the other.
 */
package com.dorsazo.hotwindluckdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JiangPinView extends FrameLayout {
    ImageView jp_bg = null;
    ImageView jp_Selected = null;

    public JiangPinView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        jp_bg = new ImageView(aContext);
        jp_Selected = new ImageView(aContext);
        addView(jp_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(jp_Selected, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setJp_bg(Bitmap bg) {
        this.jp_bg.setImageBitmap(bg);
    }

    public void setjp_Selected(Bitmap selected) {
        this.jp_Selected.setImageBitmap(selected);
    }

    public void setJp_bgById(int bg) {
        this.jp_bg.setImageResource(bg);
    }

    public void setjp_SelectedById(int selected) {
        this.jp_Selected.setImageResource(selected);
    }
}
