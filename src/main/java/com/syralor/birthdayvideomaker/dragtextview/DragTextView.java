/*
 * A text label that is moved by touches on its text and scaled about its centre and turned by
 * touches on the bottom-right icon. Both handlers compute new params from those recorded at
 * touch-down and hand them to the listener instead of applying them. The text size is always
 * derived from the label's height, and its width when needed, by fitText, so each change of
 * params, text or typeface is followed by a refit. initializeView must run after the constructor
 * and before the border or icon methods, since it creates the icons.
 */
package com.syralor.birthdayvideomaker.dragtextview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text label moved by dragging its text and zoomed/rotated by dragging its zoom icon. Its size
 * and place are its FrameLayout.LayoutParams; moves are reported to the listener (the context),
 * which applies them with setLayoutParamsExistView.
 */
public class DragTextView extends FrameLayout {

    /**
     * The Context cast in the constructor; it must implement TextManagerListener.
     */
    private final TextManagerListener listener;
    private final FrameLayout borderView;
    private final TextView textView;
    private ImageView ivZoom, ivDelete;
    private String fontName = "";
    /**
     * Touch-down state shared by both handlers: the raw finger point, the rotation, and the
     * distance and angle from the centre.
     */
    private float downX, downY, startRot, startDist, startAngle;
    /**
     * Copy of the params at touch-down; every move is computed from it, so moves do not
     * accumulate.
     */
    private FrameLayout.LayoutParams startParams;

    public DragTextView(Context context, String text) {
        super(context);
        listener = (TextManagerListener) context;
        borderView = new FrameLayout(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setText(text);
        borderView.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds the zoom and delete icons (iconSize px) and the border, sizes the label to its text. */
    public void initializeView(int zoomRes, int deleteRes, int borderRes, int iconSize) {
        LayoutParams bp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half-icon margins put the icon centres on the border's corners.
        bp.setMargins(iconSize / 2, iconSize / 2, iconSize / 2, iconSize / 2);
        addView(borderView, bp);
        ivDelete = new ImageView(getContext());
        ivDelete.setImageResource(deleteRes);
        addView(ivDelete, new LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.LEFT));
        ivZoom = new ImageView(getContext());
        ivZoom.setImageResource(zoomRes);
        addView(ivZoom, new LayoutParams(iconSize, iconSize, Gravity.BOTTOM | Gravity.RIGHT));
        ShowBorderView(borderRes);

        Rect r = measureText(textView.getText().toString());
        // The label is the measured text plus one icon size on each side; 100 by 30 px of text
        // with 40 px icons gives 180 by 110 at offset 40, 40.
        LayoutParams lp = new LayoutParams(r.width() + 2 * iconSize, r.height() + 2 * iconSize);
        lp.leftMargin = iconSize;
        lp.topMargin = iconSize;
        setLayoutParams(lp);
        // For that example the inner height is 110 - 80 = 30 for one line, about the measured line
        // height, so the size barely changes.
        fitText();

        final GestureDetector taps = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        listener.onSingleTapOnTextView();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        listener.onDoubleTapOnTextView();
                        return true;
                    }
                });
        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The tap detector sees every event first, so single and double taps still fire
                // alongside the drag handling.
                taps.onTouchEvent(e);
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onTapListener(v);
                    startDrag(e);
                } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the label moves under the finger,
                    // which would shift view-relative ones.
                    LayoutParams lp = new LayoutParams(startParams);
                    lp.leftMargin += (int) (e.getRawX() - downX);
                    lp.topMargin += (int) (e.getRawY() - downY);
                    listener.onLayoutParamsTvModified(lp);
                }
                return true;
            }
        });
        ivZoom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                float[] centre = centre();
                float cx = centre[0], cy = centre[1];
                float dist = (float) Math.hypot(e.getRawX() - cx, e.getRawY() - cy);
                float angle = (float) Math.toDegrees(Math.atan2(e.getRawY() - cy, e.getRawX() - cx));
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startDrag(e);
                    startRot = getRotation();
                    startDist = dist;
                    startAngle = angle;
                } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && startDist > 0) {
                    // Scaled about the centre by the distance ratio, turned by the angle change
                    float scale = dist / startDist;
                    // Example: 180 by 110 with a start distance of 100 and a current one of 150
                    // gives scale 1.5, size 270 by 165, and margins moved by -45 and -27, keeping
                    // the centre in place.
                    LayoutParams lp = new LayoutParams(startParams);
                    // At least 1 px, so the label never collapses to zero or a negative size.
                    lp.width = Math.max((int) (startParams.width * scale), 1);
                    lp.height = Math.max((int) (startParams.height * scale), 1);
                    lp.leftMargin = startParams.leftMargin + (startParams.width - lp.width) / 2;
                    lp.topMargin = startParams.topMargin + (startParams.height - lp.height) / 2;
                    // atan2 jumps between 180 and -180 degrees, which changes the rotation by 360
                    // and looks the same.
                    setRotation(startRot + angle - startAngle);
                    listener.onLayoutParamsTvModified(lp);
                }
                return true;
            }
        });
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextDeleteTapListener();
            }
        });
        listener.onAddViewListener(this);
    }

    /**
     * Both touch handlers call this on ACTION_DOWN so that later moves have a start point and
     * start params.
     */
    private void startDrag(MotionEvent e) {
        downX = e.getRawX();
        downY = e.getRawY();
        startParams = getTextParams();
    }

    // Centre of the label on screen (rotation keeps it in place)
    private float[] centre() {
        int[] loc = new int[2];
        ((View) getParent()).getLocationOnScreen(loc);
        return new float[]{loc[0] + getLeft() + getWidth() / 2f, loc[1] + getTop() + getHeight() / 2f};
    }

    private Rect measureText(String text) {
        Rect r = new Rect();
        // The -1 limit keeps trailing empty lines, so "Hi\n" counts as two; width is the widest
        // line and height the line count times the font spacing.
        for (String line : text.split("\n", -1)) {
            r.right = Math.max(r.right, (int) Math.ceil(textView.getPaint().measureText(line)));
            r.bottom += (int) Math.ceil(textView.getPaint().getFontSpacing());
        }
        return r;
    }

    // The text fills the label less an icon size on each side (inside the border, clear of the
    // icons) and follows the label's height, so zooming the label zooms the text
    private void fitText() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        // With no params yet or a zero height, the text size is left as it is.
        if (lp == null || lp.height <= 0) {
            return;
        }
        int lines = textView.getText().toString().split("\n", -1).length;
        // The border margin is half an icon, so four of them make two icon sizes, the room the
        // icons take above and below.
        int inner = lp.height - ((LayoutParams) borderView.getLayoutParams()).topMargin * 4;
        // Font spacing scales with text size, so this sets each line's spacing to inner / lines;
        // 120 px of inner height for two lines aims at 60 px per line.
        float size = textView.getTextSize() * (inner / (float) lines) / textView.getPaint().getFontSpacing();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, 1f));
        // Narrow labels shrink the text to fit the width as well
        Rect r = measureText(textView.getText().toString());
        int innerW = lp.width - ((LayoutParams) borderView.getLayoutParams()).leftMargin * 4;
        if (r.width() > innerW && r.width() > 0) {
            // Shrinks by the width ratio; 300 px of text in 200 px of room scales the size by two
            // thirds.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(textView.getTextSize() * innerW / r.width(), 1f));
        }
    }

    public void SetTextString(String text) {
        textView.setText(text);
        fitText();
    }

    /** New text with the size its lines take (a flattened Rect); the label keeps its line height. */
    public void SetTextString(String text, String rectstring) {
        textView.setText(text);
        // A null or unparseable rect, or a zero height, keeps the current size and only refits the
        // text.
        Rect r = rectstring == null ? null : Rect.unflattenFromString(rectstring);
        LayoutParams lp = getTextParams();
        if (r != null && r.height() > 0 && lp.height > 0) {
            int pad = ((LayoutParams) borderView.getLayoutParams()).topMargin * 4;
            int lines = Math.max(1, textView.getText().toString().split("\n", -1).length);
            float lineH = textView.getPaint().getFontSpacing();
            // The rect was measured with another paint; scaling its height to this view's lines
            // gives, for 2 lines of 30 px against 80 px, scale 0.75, so 200 px of width becomes
            // 150 plus padding.
            float scale = (lines * lineH) / r.height();
            lp.width = (int) (r.width() * scale) + pad;
            lp.height = (int) (lines * lineH) + pad;
            setLayoutParams(lp);
        }
        fitText();
    }

    public void SetTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * A new typeface changes the glyph metrics, so the text is refitted.
     */
    public void SetTextFontStyle(Typeface typeface, String font) {
        textView.setTypeface(typeface);
        fontName = font;
        fitText();
    }

    public void setLayoutParamsExistView(FrameLayout.LayoutParams params, float rotation) {
        setRotation(rotation);
        setLayoutParamsExistView(params);
    }

    public void setLayoutParamsExistView(FrameLayout.LayoutParams params) {
        // Copies the params so the caller's object is not shared with this view, then refits the
        // text to the new size.
        setLayoutParams(new LayoutParams(params));
        fitText();
    }

    /**
     * Needs initializeView to have run, since that is where the icons are created.
     */
    public void HideBorderView() {
        borderView.setBackground(null);
        ivZoom.setVisibility(INVISIBLE);
        ivDelete.setVisibility(INVISIBLE);
    }

    public void ShowBorderView(int borderRes) {
        borderView.setBackgroundResource(borderRes);
        ivZoom.setVisibility(VISIBLE);
        ivDelete.setVisibility(VISIBLE);
    }

    public FrameLayout.LayoutParams getTextParams() {
        // A copy; changing it moves nothing until it is passed back through
        // setLayoutParamsExistView.
        return new LayoutParams((LayoutParams) getLayoutParams());
    }

    public float getTextRotation() {
        return getRotation();
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public String getTextFontStyle() {
        return fontName;
    }
}
