/*
 * Shows the incoming text for editing and, on done, measures it line by line with the EditText's
 * own paint before returning it, so the receiving label can rescale that size to its font.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

/**
 * Edits a label's text ("stringtext"). Done returns it with "rectstring", the flattened Rect its lines
 * take; Back returns nothing.
 */
public class TEditTextActivity extends AppCompatActivity {

    EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tedit_text);
        ((CustomTextView) findViewById(R.id.toolbar_title)).setText("Edit Text");
        etText = findViewById(R.id.et_text);
        String text = getIntent().getStringExtra("stringtext");
        etText.setText(text == null ? "" : text);
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets RESULT_CANCELED and no data.
                onBackPressed();
            }
        });
        // The toolbar's next button serves as the done button here.
        findViewById(R.id.ivBtnNext).setBackgroundResource(R.drawable.ic_done);
        findViewById(R.id.ivBtnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                Rect rect = new Rect();
                // The -1 limit keeps trailing empty lines; width is the widest line and height the
                // line count times the font spacing, so two lines at 45 px spacing give 90.
                for (String line : text.split("\n", -1)) {
                    rect.right = Math.max(rect.right, (int) Math.ceil(etText.getPaint().measureText(line)));
                    rect.bottom += (int) Math.ceil(etText.getPaint().getFontSpacing());
                }
                Intent i = new Intent();
                i.putExtra("stringtext", text);
                i.putExtra("rectstring", rect.flattenToString());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
