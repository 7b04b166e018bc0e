/*
 * Lets the user style one piece of text and turns it into a bitmap sticker. Each control in
 * onClick changes both a style field and the preview TextView's paint, so the preview and the
 * fields stay in step, and the text, size, font and color dialogs feed the same fields. On Done,
 * drawTextBitmap repaints the text with a fresh Paint built from those fields. The bitmap and the
 * same settings go into a TextLayer, which is appended to the shared list from BitmapSource. The
 * activity then finishes with RESULT_OK and adds the "decor" flag only when a layer was added.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.widget.ScaleClickHelper;
import com.talnodex.photowithmusic.widget.TypefaceView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

import unnamed.BitmapSource;
import unnamed.PublisherCleaner;
import unnamed.StickerLayer;
import unnamed.TextLayer;
import unnamed.UnitConverter;

/**
 * @desc TextEditor Page
 */

public class ActivityTextEditor extends SuperActivity implements View.OnClickListener, ColorPickerDialogListener {

    /**
     * Text color used for both the preview and the bitmap; the picker ignores fully transparent
     * picks, so this never loses all its alpha.
     */
    private int textColor = Color.DKGRAY;
    /**
     * Shadow color; transparent means no visible shadow, and unlike the text color the picker may
     * set it back to transparent.
     */
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Size in sp, the unit TextView.setTextSize(float) uses; it is converted to pixels only for
     * the bitmap Paint and the layer.
     */
    private float textSize = 25;

    /**
     * These flags mirror the preview paint after each toggle, and they, not the paint, are what
     * drawTextBitmap and the layer read.
     */
    private boolean bold;
    private boolean underlined;
    private boolean strikethrough;
    /**
     * Italic is a horizontal skew: 0 when upright, -0.25 when on.
     */
    private float skewX;
    /**
     * Holds Gravity.START, CENTER or END after an alignment tap; it starts at 0, which
     * drawTextBitmap places like center.
     */
    private int gravity;

    /**
     * Screen density read in onCreate; the shadow radius 2 * density is 2 dp in both the preview
     * and the bitmap.
     */
    private float density = 1;

    /**
     * Created by the first font dialog and reused by later ones.
     */
    private TypefaceView typefaceView;

    private TextView editorText;
    private TextView sizeText;

    private ImageView shadowColorButton;
    private ImageView textColorButton;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private ImageView strikethroughButton;

    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    /**
     * Active and inactive tints for the toggle and alignment buttons.
     */
    private ColorStateList primaryTint;
    private ColorStateList grayTint;

    /**
     * Paint of editorText; the toggles read their current state from it before flipping it.
     */
    private TextPaint textPaint;//for editor text view

    /**
     * Single layer instance, filled from the fields and appended when Done is chosen.
     */
    private TextLayer decor = new TextLayer();//render to bitmap


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_editor);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backListener);
        this.editorText = findViewById(R.id.text_editor);
        this.sizeText = findViewById(R.id.text_size);

        this.shadowColorButton = findViewById(R.id.shadow_color);
        this.textColorButton = findViewById(R.id.text_color);

        this.boldButton = findViewById(R.id.text_bold);
        this.italicButton = findViewById(R.id.text_italic);
        this.underlineButton = findViewById(R.id.text_underlined);
        this.strikethroughButton = findViewById(R.id.text_strikethrough);

        this.alignLeftButton = findViewById(R.id.alignment_left);
        this.alignCenterButton = findViewById(R.id.alignment_center);
        this.alignRightButton = findViewById(R.id.alignment_right);

        View letterInButton = findViewById(R.id.font_size_in);
        View letterOutButton = findViewById(R.id.font_size_out);
        View textFontButton = findViewById(R.id.text_font);

        // Every control sends its click to onClick, which switches on the view id.
        ScaleClickHelper.attachScaleClick(letterOutButton, this);
        ScaleClickHelper.attachScaleClick(letterInButton, this);
        ScaleClickHelper.attachScaleClick(textFontButton, this);
        ScaleClickHelper.attachScaleClick(this.sizeText, this);

        ScaleClickHelper.attachScaleClick(this.shadowColorButton, this);
        ScaleClickHelper.attachScaleClick(this.textColorButton, this);
        ScaleClickHelper.attachScaleClick(this.boldButton, this);
        ScaleClickHelper.attachScaleClick(this.italicButton, this);
        ScaleClickHelper.attachScaleClick(this.underlineButton, this);

        ScaleClickHelper.attachScaleClick(this.strikethroughButton, this);
        ScaleClickHelper.attachScaleClick(this.alignLeftButton, this);
        ScaleClickHelper.attachScaleClick(this.alignCenterButton, this);
        ScaleClickHelper.attachScaleClick(this.alignRightButton, this);

        // Tapping the preview itself opens the text input dialog.
        ScaleClickHelper.attachScaleClick(this.editorText, this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        density = displayMetrics.density;

        primaryTint = ContextCompat.getColorStateList(this, R.color.colorPrimary);
        grayTint = ColorStateList.valueOf(Color.parseColor("#aaaaaa"));

        // Seeds the preview and the size label with the default 25 sp.
        textPaint = editorText.getPaint();
        editorText.setTextSize(textSize);
        sizeText.setText(String.valueOf((int) textSize));
        final FrameAdLayout monetizeParent = findViewById(R.id.parent_ad_view);
        if (isAdAllowed()) {
            monetizeParent.a();
        } else {
            monetizeParent.setDefaultShimmerTimeout();
        }
        PublisherCleaner.populateTemplate(this, monetizeParent.getTemplateView(), true);
        attachMonetizeView(monetizeParent.getMonetizeView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The text is rendered first; a null bitmap means the text is empty, so no layer is added
        // and the result has no "decor" extra.
        if (item.getItemId() == R.id.menu_action_done) {
            final Intent data = new Intent();
            Bitmap bitmap = renderBitmap();
            if (bitmap != null) {
                // The layer gets the size in pixels, the same conversion drawTextBitmap used, so
                // the layer and its bitmap agree.
                decor.setTextSize(UnitConverter.spToPx(this, textSize));
                decor.setTextColor(textColor);
                decor.setShadowColor(shadowColor);
                decor.setBold(bold);
                decor.setStrikeThrough(strikethrough);
                decor.setUnderline(underlined);
                decor.setSkewX(skewX);
                decor.setGravity(gravity);

                decor.setText(editorText.getText().toString());
                decor.setTypeface(editorText.getTypeface());
                decor.setBitmap(bitmap);

                // The layer joins the shared list only if that list exists; otherwise the activity
                // still returns RESULT_OK, without the flag.
                final ArrayList<StickerLayer> allDecors = BitmapSource.getInstance().getDecors();
                if (allDecors != null) {
                    allDecors.add(decor);
                    data.putExtra("decor", true);
                }
            }
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // font_size_in has no break: it adds 2 and falls into the decrement, so "in" steps +1
            // and "out" steps -1, e.g. 25 becomes 26 or 24; no bound is applied.
            case R.id.font_size_in:
                textSize += 2;
            case R.id.font_size_out:
                textSize--;
                editorText.setTextSize(textSize);
                sizeText.setText(String.valueOf((int) textSize));
                break;
            case R.id.text_font:
                showFontDialog();
                break;
            case R.id.text_color:
                showColorPicker(textColor, false);
                break;
            case R.id.shadow_color:
                // A transparent shadow would open the picker at an invisible color, so black is
                // offered as the starting value instead.
                int initialColor = Color.alpha(shadowColor) == 0 ? Color.BLACK : shadowColor;
                showColorPicker(initialColor, true);
                break;
            case R.id.text_editor:
                showTextEditDialog();
                break;
            case R.id.text_size:
                showSizeDialog();
                break;
            case R.id.text_bold:
                // Each style toggle reads the state back from the preview paint, flips it, stores
                // it in the field for rendering and tints its button.
                bold = !textPaint.isFakeBoldText();
                textPaint.setFakeBoldText(bold);
                ImageViewCompat.setImageTintList(boldButton, bold ? primaryTint : grayTint);
                break;
            case R.id.text_italic:
                // A skew of -0.25 slants the glyphs to the right like italic; a second tap resets
                // it to 0.
                skewX = textPaint.getTextSkewX() == 0 ? -0.25f : 0;
                textPaint.setTextSkewX(skewX);
                ImageViewCompat.setImageTintList(italicButton, skewX == 0 ? grayTint : primaryTint);
                break;
            case R.id.text_underlined:
                underlined = !textPaint.isUnderlineText();
                textPaint.setUnderlineText(underlined);
                ImageViewCompat.setImageTintList(underlineButton, underlined ? primaryTint : grayTint);
                break;
            case R.id.text_strikethrough:
                strikethrough = !textPaint.isStrikeThruText();
                textPaint.setStrikeThruText(strikethrough);
                ImageViewCompat.setImageTintList(strikethroughButton, strikethrough ? primaryTint : grayTint);
                break;
            // Alignment is exclusive: the chosen button gets the primary tint and the other two
            // turn gray.
            case R.id.alignment_left:
                gravity = Gravity.START;
                editorText.setGravity(Gravity.START);
                ImageViewCompat.setImageTintList(alignLeftButton, primaryTint);
                ImageViewCompat.setImageTintList(alignCenterButton, grayTint);
                ImageViewCompat.setImageTintList(alignRightButton, grayTint);
                break;
            case R.id.alignment_center:
                gravity = Gravity.CENTER;
                editorText.setGravity(Gravity.CENTER);
                ImageViewCompat.setImageTintList(alignLeftButton, grayTint);
                ImageViewCompat.setImageTintList(alignCenterButton, primaryTint);
                ImageViewCompat.setImageTintList(alignRightButton, grayTint);
                break;
            case R.id.alignment_right:
                gravity = Gravity.END;
                editorText.setGravity(Gravity.END);
                ImageViewCompat.setImageTintList(alignLeftButton, grayTint);
                ImageViewCompat.setImageTintList(alignCenterButton, grayTint);
                ImageViewCompat.setImageTintList(alignRightButton, primaryTint);
                break;
        }
        // Paint flags are changed directly rather than through TextView setters, so the preview is
        // redrawn here to show them at once.
        editorText.invalidate();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog ids come from showColorPicker: 9 for text color, 8 for shadow color.
        switch (dialogId) {
            case 9:
                // A fully transparent pick is ignored so the text cannot turn invisible.
                if (Color.alpha(color) > 0) {
                    textColor = color;
                    editorText.setTextColor(color);
                    ImageViewCompat.setImageTintList(textColorButton, ColorStateList.valueOf(color));
                }
                break;
            case 8:
                // A transparent shadow is stored and turns the shadow off, but the button is
                // tinted gray so it stays visible.
                int tint = Color.alpha(color) == 0 ? Color.GRAY : color;
                shadowColor = color;
                // Blur 2 dp, offset 2 px right and down: the same values drawTextBitmap uses.
                editorText.setShadowLayer(2 * density, 2, 2, color);
                ImageViewCompat.setImageTintList(shadowColorButton, ColorStateList.valueOf(tint));
                break;
        }
    }

    /**
     * region activity helper
     */
    private void showColorPicker(int color, boolean isShadow) {
        try {
            // Custom-only picker with an alpha slider; the dialog id tells onColorSelected which
            // color to update, and any failure is only logged.
            final ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setDialogId(isShadow ? 8 : 9) // dialog ID
                    .setColor(color) // default color
                    .setShowAlphaSlider(true)
                    .create();
            colorPicker.setColorPickerDialogListener(this);
            colorPicker.show(getSupportFragmentManager(), "color-picker-dialog");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showFontDialog() {
        try {
            if (typefaceView == null) {
                typefaceView = new TypefaceView(this);
            }

            // A View can have only one parent, so the reused font list is detached from the
            // previous dialog before a new dialog takes it.
            if (typefaceView.getParent() != null) {
                ((ViewGroup) typefaceView.getParent()).removeView(typefaceView);
            }

            final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                    .setTitle(R.string.navigation_text_select_font)
                    .setView(typefaceView)
                    .create();
            // The chosen font is set on the preview, and both drawTextBitmap and the layer read it
            // back from editorText; the dialog then closes.
            typefaceView.setOnItemClick(new TypefaceView.OnTypefaceSelectedListener() {
                @Override
                public void onTypefaceSelected(Typeface typeface) {
                    try {
                        editorText.setTypeface(typeface);
                    } catch (Exception ignore) {
                    }
                    WeakAlertDialog.dismiss(dialog);
                }
            });
            typefaceView.showTypefaces(this, "Text Sample");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSizeDialog() {
        try {
            // Offers 50 sizes, 12 through 61 sp; row index maps straight to sizes[which], e.g. row
            // 13 gives 25.
            final float[] sizes = new float[50];
            final String[] sizeLabels = new String[sizes.length];
            for (int i = 0, length = sizes.length; i < length; i++) {
                int value = 12 + i;
                sizeLabels[i] = String.valueOf(value);
                sizes[i] = value;
            }

            new WeakAlertDialog.Builder(this)
                    .setTitle(R.string.navigation_label_size)
                    .setItems(sizeLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            textSize = sizes[which];
                            editorText.setTextSize(textSize);
                            sizeText.setText(String.valueOf((int) textSize));
                        }
                    })
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showTextEditDialog() {
        try {
            final View layout = getLayoutInflater().inflate(R.layout.layout_edittext, null);
            final EditText input = layout.findViewById(R.id.edit_text);
            // The input starts with the current preview text.
            input.setText(editorText.getText().toString());
            //after set text
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after posting, by which time the dialog built below has been
                    // shown, and forces the keyboard up for the input.
                    showSoftInput(input);
                }
            }, 100);

            new WeakAlertDialog.Builder(this)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftInput(input);
                            // Input is trimmed; empty or whitespace-only input leaves the preview
                            // text unchanged.
                            final CharSequence s = input.getText().toString().trim();
                            if (!TextUtils.isEmpty(s)) {
                                editorText.setText(s);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit only hides the keyboard; the preview text is kept.
                            hideSoftInput(input);
                        }
                    })
                    .setTitle(R.string.hint_text)
                    .setView(layout)
                    .show();
        } catch (Exception ignore) {

        }
    }

    /**
     * Forces the soft keyboard up for the view; a missing service or any error is ignored.
     */
    public void showSoftInput(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Hides the keyboard using the view's window token; errors are ignored.
     */
    public void hideSoftInput(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * endregion
     */

    /**
     * region bitmap render
     */
    @Nullable
    private Bitmap renderBitmap() {
        // If the first draw throws, for example OutOfMemoryError from createBitmap, a GC is
        // requested and the draw is tried once more; a second throw reaches the caller.
        try {
            return drawTextBitmap();
        } catch (Throwable e) {
            System.gc();
            return drawTextBitmap();
        }
    }

    @Nullable
    private Bitmap drawTextBitmap() {
        String text = editorText.getText().toString();
        // Empty text gives null, which tells onOptionsItemSelected to add no layer.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Pixel size from sp, matching the size later given to the layer.
        paint.setTextSize(UnitConverter.spToPx(this, textSize));
        paint.setColor(textColor);

        //*******shadow*****************
        paint.setShadowLayer(2 * density, 2, 2, shadowColor);
        paint.setFakeBoldText(bold);
        paint.setStrikeThruText(strikethrough);
        paint.setTextSkewX(skewX);

        paint.setUnderlineText(underlined);
        paint.setTypeface(editorText.getTypeface());

        Rect rect = new Rect();
        // Bounds are the tight box around the glyphs; the padding below adds room around it for
        // shadow and skew.
        paint.getTextBounds(text, 0, text.length(), rect);

        int extraPadding = 40;
        // The bitmap is 80 px wider (40 per side) and 40 px taller than the bounds, e.g. 200×50
        // bounds give a 280×90 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rect.width() + extraPadding * 2, rect.height() + extraPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Start x uses the 80 px of spare width: 0 for START, all 80 for END, 40 otherwise,
        // including the initial gravity of 0.
        int x;
        if (gravity == Gravity.START) {
            x = 0;
        } else if (gravity == Gravity.END) {
            x = 80;
        } else {
            x = 40;
        }

        // The baseline sits 20 px above the bottom edge; in the 280×90 example it is at y 70.
        canvas.drawText(text, x, canvas.getHeight() - 20, paint);

        return bitmap;
    }

    /**
     * Toolbar navigation acts like the back key.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
}
