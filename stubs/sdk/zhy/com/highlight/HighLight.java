// Stand-in for the HighLight library (zhy.com.highlight), not the vendor's code: show() lays a dim overlay
// over the anchor view and places each tip layout where its OnPosCallback says; a tap removes the overlay
// and calls OnDismiss.
package zhy.com.highlight;

import android.app.Activity;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {

    private final Activity activity;
    private final OnDismiss onDismiss;
    private View anchor;
    private final List<Tip> tips = new ArrayList<>();

    public HighLight(Activity activity, OnDismiss onDismiss) {
        this.activity = activity;
        this.onDismiss = onDismiss;
    }

    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Shows decorLayoutId beside the view viewId, at the margins (inside the anchor) that callback sets. */
    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback callback) {
        tips.add(new Tip(viewId, decorLayoutId, callback));
        return this;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View anchor = this.anchor != null ? this.anchor : decor;
        int[] anchorAt = locate(anchor), decorAt = locate(decor);
        final FrameLayout overlay = new FrameLayout(activity);
        // The overlay dims its whole area evenly, and the highlighted views sit under it too. The
        // library instead leaves a clear shape around each highlighted view.
        overlay.setBackgroundColor(0x99000000);
        for (Tip tip : tips) {
            View target = activity.findViewById(tip.viewId);
            int[] at = locate(target);
            float left = at[0] - anchorAt[0], top = at[1] - anchorAt[1];
            RectF rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
            MarginInfo margins = new MarginInfo();
            tip.callback.getPos(anchor.getWidth() - rect.right, anchor.getHeight() - rect.bottom, rect, margins);
            View view = LayoutInflater.from(activity).inflate(tip.layoutId, overlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams());
            lp.setMargins((int) margins.leftMargin, (int) margins.topMargin, (int) margins.rightMargin, (int) margins.bottomMargin);
            overlay.addView(view, lp);
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(overlay);
                if (onDismiss != null) {
                    onDismiss.dismiss();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
        lp.setMargins(anchorAt[0] - decorAt[0], anchorAt[1] - decorAt[1], 0, 0);
        decor.addView(overlay, lp);
    }

    private static int[] locate(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    private static class Tip {
        final int viewId, layoutId;
        final OnPosCallback callback;

        Tip(int viewId, int layoutId, OnPosCallback callback) {
            this.viewId = viewId;
            this.layoutId = layoutId;
            this.callback = callback;
        }
    }

    public interface OnDismiss {
        void dismiss();
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }
}
