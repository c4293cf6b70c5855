/*
 * Lets the user pick a profile picture from a grid of bitmaps and returns the chosen one to the
 * caller. init loads 41 bitmaps, the default user icon at index 0 followed by 40 emoticons, scaled
 * to the profile image size. It then builds the grid, whose adapter serves the bitmaps by index.
 * Each cell is a RoundedImageView that draws its bitmap inside a rounded border, which turns red
 * and thicker while pressed. A tap sets RESULT_OK with the bitmap under the extra "data" and
 * finishes the activity.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

public class PPChooseEmoticon extends PPTitleActivity {

    /**
     * Read once, when the class loads, from the core's context. It serves both as the resize bound
     * and as the grid cell size.
     */
    private static int profileImgSize = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);

    Bitmap[] bitmaps;
    int emoticonCount = 40;
    int selected = -1;
    GridView grid;

    private void loadBitmaps() {
        // The array has one slot more than emoticonCount because index 0 holds the default user
        // icon. With 40 emoticons the array has 41 entries, and getCount reports 41.
        bitmaps = new Bitmap[emoticonCount + 1];

        int[] bound = { profileImgSize, profileImgSize };

        bitmaps[0] = ImageGetter.resize(BitmapFactory.decodeResource(getResources(), R.drawable.pp_user_icon_large), 0, bound);

        for (int i = 1; i <= emoticonCount; i++) {
            // Drawables are looked up by name, so resources pp_emoticon01 through pp_emoticon40
            // must exist; %02d pads i=7 to pp_emoticon07.
            String name = String.format("pp_emoticon%02d", i);
            int id = getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
            bitmaps[i] = ImageGetter.resize(BitmapFactory.decodeResource(getResources(), id), 0, bound);
        }
    }

    private void loadData() {
        grid = (GridView) findViewById(R.id.pp_choose_emoticon_grid);
        EmoticonAdapter adapter = new EmoticonAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.invalidate();
                // The grid position is the bitmap index, so position 0 returns the default icon.
                setResult(RESULT_OK, new Intent().putExtra("data", bitmaps[position]));
                PPChooseEmoticon.this.finish();
            }
        });
        grid.setPadding(0, 0, 0, 0);
        stopLoadingSplash();
    }

    @Override
    int getContentId() {
        return -1;
    }

    @Override
    void init() {
        setTitle(getString(R.string.pp_title_choose_emoticon));
        // The bitmaps must be loaded before loadData attaches the adapter, because getCount reads
        // bitmaps.length.
        loadBitmaps();
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layoutId is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        layoutId = R.layout.pp_choose_emoticon;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void reloadData() {}

    @Override
    boolean useContent() {
        return false;
    }

    @Override
    boolean useFooter() {
        return false;
    }

    static class RoundedImageView extends ImageView {
        boolean selected;

        /**
         * The first instance resolves these dimensions and every later instance shares them; -1
         * marks a value that has not been read yet.
         */
        static int outerRadius = -1;
        static int innerRadius = -1;
        static int pad = -1;

        static final int borderWidthNorm = 2;
        static final int borderWidthSelected = 4;

        public RoundedImageView(Context context) {
            super(context);
            if (pad < 0 || outerRadius < 0 || innerRadius < 0) {
                outerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius);
                innerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius_inner);
                pad = getResources().getDimensionPixelSize(R.dimen.pp_emoticon_padding);
            }
        }

        /**
         * Replaces ImageView drawing without calling super. It draws an outer rounded rect in the
         * border colour, then, in an offscreen layer, an inner rounded rect inset by the border
         * width that masks the bitmap. The drawable must be a BitmapDrawable, which setImageBitmap
         * in the adapter provides.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            int width;
            int borderColor;
            if (isPressed()) {
                borderColor = getResources().getColor(R.color.pp_text_red);
                width = borderWidthSelected;
            } else {
                borderColor = 0xff000000;
                width = borderWidthNorm;
            }
            Bitmap emoticon = ((BitmapDrawable) getDrawable()).getBitmap();

            Paint paint = new Paint();
            canvas.drawColor(0x00000000); // clear with transparent color

            paint.setColor(borderColor);
            paint.setAntiAlias(true);

            // Both rects leave pad pixels at the top and bottom. For a 100x110 view with pad 3 and
            // width 2, the outer rect is (0,3,100,107) and the inner rect is (2,5,98,105).
            RectF outernRect = new RectF(0, pad, getWidth(), getHeight() - pad);
            canvas.drawRoundRect(outernRect, outerRadius, outerRadius, paint);

            int layer = canvas.saveLayer(0, pad, getWidth(), getHeight() - pad, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            paint.setColor(0xff0000ff);

            RectF innerRect = new RectF(0 + width, width + pad, getWidth() - width, getHeight() - width - pad);
            canvas.drawRoundRect(innerRect, innerRadius, innerRadius, paint);

            paint.setAntiAlias(false);
            // SRC_IN keeps bitmap pixels only where the inner rect was drawn. The blue fill
            // therefore acts purely as a shape, and the ring between the two rects keeps the
            // border colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(emoticon, 0, pad, paint);
            paint.setXfermode(null);

            canvas.restoreToCount(layer);
        }
    }

    public class EmoticonAdapter extends BaseAdapter {

        public final int getCount() {
            return bitmaps.length;
        }

        public final Object getItem(int position) {
            return bitmaps[position];
        }

        public final long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RoundedImageView imageView;
            if (convertView == null) {
                imageView = new RoundedImageView(PPChooseEmoticon.this);
                // Each cell is profileImgSize wide and profileImgSize plus 4.6dp tall.
                imageView.setLayoutParams(new AbsListView.LayoutParams(profileImgSize, profileImgSize + Utility.convertDpToPx(4.6f, getResources())));
                imageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Invalidating on every touch event redraws the border as the pressed
                        // state changes, and returning false lets the grid still handle the click.
                        v.invalidate();
                        return false;
                    }
                });
            } else {
                imageView = (RoundedImageView) convertView;
            }

            imageView.setImageBitmap((Bitmap) getItem(position));
            imageView.selected = imageView.isPressed();
            return imageView;
        }
    }
}
