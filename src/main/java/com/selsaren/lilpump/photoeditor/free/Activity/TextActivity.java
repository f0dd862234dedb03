/*
 * Lets the user type text, pick a font from the assets "fonts" folder and one of eight colours,
 * then renders the text to a PNG sized to fit it. Each grid is backed by a list of option objects
 * with one flag set, plus an index field that saveTextBitmap reads. A tap updates both and hands
 * the list back to the adapter. Done either finishes with no result for blank text or writes the
 * image and returns its path.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.adapter.ColorAdapter;
import com.selsaren.lilpump.photoeditor.free.adapter.FontAdapter;
import com.selsaren.lilpump.photoeditor.free.options.CaptionOption;
import com.selsaren.lilpump.photoeditor.free.options.ToggleOption;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Text tool of MagicActivity (request 444). The typed text is drawn with the picked font (assets
 * "fonts/") and colour onto a transparent PNG, whose path goes back as "text_path". Empty text
 * returns nothing.
 */
public class TextActivity extends AdBaseActivity {

    /**
     * The order here is the order of the colour grid, so colorIndex indexes this array directly,
     * and each string goes through Color.parseColor when drawing.
     */
    private static final String[] COLORS = {"#000000", "#FFFFFF", "#F44336", "#FF9800",
            "#FFEB3B", "#4CAF50", "#2196F3", "#9C27B0"};

    private EditText textInput;
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Both lists mirror their grids by position. Font entries are built from "fonts/" plus the
     * asset name, and saveTextBitmap passes the caption of the picked entry to
     * Typeface.createFromAsset.
     */
    private ArrayList<CaptionOption> fonts = new ArrayList<>();
    private ArrayList<ToggleOption> colors = new ArrayList<>();
    // The first font and colour are picked until the user taps another.
    private int fontIndex = 0;
    private int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.edt_text);

        try {
            // AssetManager.list returns bare names, so the "fonts/" prefix is added to form an
            // asset path. fonts.isEmpty() is true only for the first entry, so only that one
            // starts flagged, matching fontIndex 0. If the listing throws, fonts stays empty and
            // the exception is only logged.
            for (String name : getAssets().list("fonts")) {
                fonts.add(new CaptionOption("fonts/" + name, fonts.isEmpty()));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        for (String color : COLORS) {
            // The same first-item rule applies: only the first colour starts enabled, matching
            // colorIndex 0.
            colors.add(new ToggleOption(color, colors.isEmpty()));
        }

        fontAdapter = new FontAdapter(this);
        fontAdapter.setItems(fonts);
        GridView fontGrid = (GridView) findViewById(R.id.grid_font);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fontIndex = position;
                // After a tap exactly one font is flagged; every other flag is cleared so the grid
                // shows a single choice.
                for (int i = 0; i < fonts.size(); i++) {
                    fonts.get(i).visible = (i == position);
                }
                fontAdapter.setItems(fonts);
            }
        });

        colorAdapter = new ColorAdapter(this);
        colorAdapter.setItems(colors);
        GridView colorGrid = (GridView) findViewById(R.id.grid_color);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorIndex = position;
                // The same single-selection rule as the font grid: only the tapped colour stays
                // enabled.
                for (int i = 0; i < colors.size(); i++) {
                    colors.get(i).enabled = (i == position);
                }
                colorAdapter.setItems(colors);
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // trim strips spaces and newlines, so text made only of whitespace counts as
                // empty.
                if (text.trim().length() == 0) {
                    // Nothing to draw: no result is set, so MagicActivity gets RESULT_CANCELED.
                    finish();
                    return;
                }
                try {
                    // On any exception the catch below only logs it, so no result is set and the
                    // screen stays open for another try.
                    String path = saveTextBitmap(text);
                    setResult(RESULT_OK, new Intent().putExtra("text_path", path));
                    finish();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Draws each line of text at 48sp on a transparent bitmap just big enough for it and writes it
     * as a PNG in the cache dir. Returns the file's absolute path.
     */
    private String saveTextBitmap(String text) throws Exception {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Converts 48sp to pixels with the display metrics, so the text size follows the user's
        // font-scale setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor(COLORS[colorIndex]));
        paint.setTypeface(Typeface.createFromAsset(getAssets(), fonts.get(fontIndex).caption));

        // split with no limit drops trailing empty strings, so a final newline adds no blank line,
        // while blank lines in the middle stay and each takes a full line height.
        String[] lines = text.split("\n");
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative, so descent minus ascent is the full height of one line; for example,
        // ascent -45 and descent 12 give 57px per line.
        int lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            // The bitmap is as wide as the widest line, measured with the size and typeface
            // already set on the paint, so those settings must come before this loop.
            width = Math.max(width, paint.measureText(line));
        }
        // The width is rounded up so the widest line's last partial pixel is not cut off (300.2
        // becomes 301), and the height is one lineHeight per line.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), lineHeight * lines.length,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }

        // The millisecond timestamp gives each Done a new file name in the app's cache directory.
        File file = new File(getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
