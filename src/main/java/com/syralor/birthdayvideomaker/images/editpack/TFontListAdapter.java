/*
 * Lists the files in assets/fonts as "fonts/<name>" paths and binds one row per path, each drawn
 * in its own typeface. A tap hands the typeface and its path to PhotoEditorActivity, which the
 * context must be; the same static fontList also feeds FontHorizontalList.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;

import java.io.IOException;
import java.util.ArrayList;

/** The font grid: one sample per font in assets/fonts; a tap sets the label's font. */
public class TFontListAdapter extends RecyclerView.Adapter<TFontListAdapter.Holder> {

    Context cContext;
    ArrayList<String> fonts;

    public TFontListAdapter(Context ctx) {
        cContext = ctx;
        fonts = fontList(ctx);
    }

    /** Asset paths of the fonts, "fonts/<name>". */
    static ArrayList<String> fontList(Context ctx) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A failing listing is only logged, which leaves the list empty and the grid without
            // rows.
            for (String name : ctx.getAssets().list("fonts")) {
                list.add("fonts/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvFont;

        Holder(View v) {
            super(v);
            tvFont = v.findViewById(R.id.tv_font);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cContext).inflate(R.layout.row_font, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String font = fonts.get(position);
        // The typeface is created again on each bind and the click listener replaced, so a
        // recycled row always refers to the font it now shows.
        final Typeface typeface = Typeface.createFromAsset(cContext.getAssets(), font);
        holder.tvFont.setTypeface(typeface);
        holder.tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoEditorActivity) cContext).onTextFontChange(typeface, font);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
