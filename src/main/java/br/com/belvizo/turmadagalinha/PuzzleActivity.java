/*
 * Builds the puzzle in onCreate from the intent's product and picture index; the click listener
 * and isSolved then drive play. The hidden full-picture view and the grid use the same bitmap: the
 * grid gets one cropped bitmap per piece, in shuffled order. Between two taps, the selection is
 * kept in one field.
 */
package br.com.belvizo.turmadagalinha;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puzzle of one sticker's "_col" picture, cut into SIDE x SIDE pieces and shuffled. Tapping a piece
 * selects it, tapping another swaps the two; when every piece is in its place the whole picture is
 * shown. Each piece view carries its piece number as tag, so cell i is right when its tag is i.
 */
public class PuzzleActivity extends ZUActivity {

    /**
     * Pieces per row and column. With 3 there are 9 pieces, numbered 0 to 8 left to right, then
     * top to bottom.
     */
    private static final int SIDE = 3;

    private GridLayout mGrid;
    /**
     * First tapped piece waiting for a partner, or null when nothing is selected.
     */
    private ImageView mSelected;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_puzzle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZUProduct product = getIntent().getParcelableExtra("product");
        int index = getIntent().getIntExtra("index", 0);

        BitmapDrawable drawable = getDrawableForProduct(product, index);
        ((ImageView) findViewById(R.id.pz_picture)).setImageDrawable(drawable);
        Bitmap picture = drawable.getBitmap();

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < SIDE * SIDE; i++) {
            order.add(i);
        }
        // A shuffle that leaves every piece in place would be no puzzle
        List<Integer> solved = new ArrayList<>(order);
        // With 9 pieces, only 1 of the 9! = 362880 orderings is the solved one, so this loop
        // almost always runs once.
        do {
            Collections.shuffle(order);
        } while (order.equals(solved));

        // Integer division drops the remainder. A 100-pixel-wide picture gives 33-pixel pieces, so
        // its last pixel column never appears in the grid.
        int w = picture.getWidth() / SIDE;
        int h = picture.getHeight() / SIDE;
        mGrid = findViewById(R.id.pz_grid);
        // Views are added in shuffled order, so a cell's position and its tag differ until the
        // puzzle is solved.
        for (int piece : order) {
            ImageView iv = new ImageView(this);
            // Piece 5 comes from column 5 % 3 = 2 and row 5 / 3 = 1, so its crop starts at (2w,
            // h).
            iv.setImageBitmap(Bitmap.createBitmap(picture, (piece % SIDE) * w, (piece / SIDE) * h, w, h));
            iv.setTag(piece);
            iv.setPadding(4, 4, 4, 4);
            iv.setBackgroundResource(R.drawable.al_selected);
            iv.setOnClickListener(onClickPiece());
            mGrid.addView(iv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableImmersiveMode(getWindow().getDecorView());
    }

    private View.OnClickListener onClickPiece() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView piece = (ImageView) v;
                if (mSelected == null) {
                    mSelected = piece;
                    piece.setSelected(true);
                    return;
                }

                // The tag and the image are swapped together, so each view's tag keeps naming the
                // picture it shows, which isSolved relies on. Tapping the selected piece again
                // swaps it with itself and only deselects it.
                Object tag = mSelected.getTag();
                Drawable image = mSelected.getDrawable();
                mSelected.setTag(piece.getTag());
                mSelected.setImageDrawable(piece.getDrawable());
                piece.setTag(tag);
                piece.setImageDrawable(image);
                mSelected.setSelected(false);
                mSelected = null;

                if (isSolved()) {
                    mGrid.setVisibility(View.GONE);
                    findViewById(R.id.pz_picture).setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private boolean isSolved() {
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            // Compares against the boxed tag, so a null or non-Integer tag counts as out of place.
            if (!Integer.valueOf(i).equals(mGrid.getChildAt(i).getTag())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Embedded products use the drawable "<assets>_<index>_col"; downloaded ones read
     * "<bundles>/<bundle>/<bundle>_<index>_col.jpg".
     */
    private BitmapDrawable getDrawableForProduct(ZUProduct product, int index) {
        if (product.isEmbedded()) {
            // For assets "a" and index 2, the drawable name looked up is a_2_col.
            int resourceID = getResources().getIdentifier(product.getAssets() + "_" + index + "_col", "drawable", getPackageName());
            return (BitmapDrawable) getResources().getDrawable(resourceID);
        }
        String bundle = product.getBundle();
        return new BitmapDrawable(getResources(), String.format("%s/%s/%s_%d_col.jpg", ZUFileHelper.getBlundesPath(), bundle, bundle, index));
    }
}
