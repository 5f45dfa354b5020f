/*
 * Runs the coloring screen: a line-art picture chosen from the launching intent is shown under a
 * ColoringView canvas, with a row of brush-color buttons and a pop-up row of brush sizes. Color
 * and size taps go to the superclass first. This class then marks the tapped button as the only
 * selected one in its row, and for sizes it also hides the row and swaps the size button's icon.
 * Share captures the view_group layout into a cached PNG and hands it to a chooser through a
 * FileProvider URI. Close and Back both ask for confirmation before leaving.
 */
package br.com.belvizo.turmadagalinha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import br.com.belvizo.balboa.addons.coloring.ColoringView;
import br.com.belvizo.balboa.addons.coloring.ZUColoringActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ColoringActivity extends ZUColoringActivity {
    @Override
    public ColoringView getColoringView() {
        return findViewById(R.id.drawing_canvas);
    }

    @Override
    public void onClickBrushColor(View button) {
        super.onClickBrushColor(button);

        // Clears every child of the color row before selecting the tapped one, so only one color
        // looks selected, as long as the tapped button is a child of co_brushes.
        LinearLayout colors = findViewById(R.id.co_brushes);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setSelected(false);
        }
        button.setSelected(true);
    }

    @Override
    public void onClickBrushSize(View button) {
        super.onClickBrushSize(button);

        // Pushes the size to the canvas after the superclass call, reading brushSize as that call
        // left it.
        getColoringView().setBrushSize(brushSize);

        LinearLayout brushSizes = findViewById(R.id.co_brush_sizes);
        // Tapping a size also closes the pop-up row that onClickSizeSelect opened.
        brushSizes.setVisibility(View.GONE);
        for (int i = 0; i < brushSizes.getChildCount(); i++) {
            brushSizes.getChildAt(i).setSelected(false);
        }
        button.setSelected(true);

        // Exact float comparison: 10 shows the small icon, 20 the medium one, and any other value,
        // such as 30, the big one.
        if (brushSize == 10.0f) {
            ((ImageView)findViewById(R.id.co_brush_size_btn)).setImageResource(R.drawable.col_btn_small_normal);
        } else if (brushSize == 20.0f) {
            ((ImageView)findViewById(R.id.co_brush_size_btn)).setImageResource(R.drawable.col_btn_medium_normal);
        } else {
            ((ImageView)findViewById(R.id.co_brush_size_btn)).setImageResource(R.drawable.col_btn_big_normal);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the system bars as soon as the window exists.
        enableImmersiveMode(getWindow().getDecorView());

        // The intent must carry a product parcel; index defaults to 0 when absent and selects
        // which picture of the product is colored.
        ZUProduct product = getIntent().getParcelableExtra("product");
        int index = getIntent().getIntExtra("index", 0);

        ImageView coloringPicture = findViewById(R.id.co_picture);
        coloringPicture.setImageDrawable(getDrawableForProduct(product, index));

        ViewGroup parentView = findViewById(R.id.view_group);

        ((LinearLayout) findViewById(R.id.co_brushes)).getChildAt(0).setSelected(true);
        ((LinearLayout) findViewById(R.id.co_brush_sizes)).getChildAt(0).setSelected(true);

        // The starting color is set directly on the canvas rather than through onClickBrushColor,
        // so the superclass's color handling does not run for it.
        getColoringView().setColor("#F6EB61");

        // The touch listener only animates and never consumes the event, so the share click
        // listener set next still fires.
        findViewById(R.id.co_close).setOnTouchListener(onTouchButtons());
        findViewById(R.id.share).setOnTouchListener(onTouchButtons());
        // Share captures the view_group found here at creation time.
        findViewById(R.id.share).setOnClickListener(onClickShareImage(parentView));
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: Yes runs the inherited back handling to close the screen,
        // and No re-applies immersive mode and stays.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.video_close))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified super call is needed inside the anonymous listener,
                        // because a plain onBackPressed() would open this dialog again.
                        ColoringActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        enableImmersiveMode(getWindow().getDecorView());
                    }
                })
                .show();
    }

    /**
     * Picks the line-art drawable. Embedded products load a resource named <assets>_<index>_pb, so
     * assets "foo" with index 3 gives foo_3_pb. Downloaded products load <bundle>_<index>_pb.png
     * from the product's bundle folder.
     */
    private Drawable getDrawableForProduct(ZUProduct product, int index) {
        if (product.isEmbedded()) {
            // This product with index 2 skips the name lookup and uses a fixed resource.
            if (product.getProductID().equals("br.com.belvizo.turmadagalinha.lottiedottiechicken") && index == 2) {
                return getResources().getDrawable(R.drawable.lottiedottiechicken_2_pb);
            } else {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws Resources.NotFoundException.
                int drawable = getResources().getIdentifier(product.getAssets() + "_" + index + "_pb", "drawable", getPackageName());
                return getResources().getDrawable(drawable);
            }
        } else {
            // The path is <bundles path>/<bundle>/<bundle>_<index>_pb.png, and BitmapDrawable
            // decodes it from that file, so the file must already be on disk.
            String picturePath = String.format("%s/%s_%d_pb.png", String.format("%s/%s", ZUFileHelper.getBlundesPath(), product.getBundle()), product.getBundle(), index);
            return new BitmapDrawable(getResources(), picturePath);
        }
    }

    /**
     * Toggles the size row between VISIBLE and GONE; any state other than VISIBLE, including
     * INVISIBLE, opens it.
     */
    public void onClickSizeSelect(View view) {
        LinearLayout brushSizes = findViewById(R.id.co_brush_sizes);
        if (brushSizes.getVisibility() == View.VISIBLE) {
            brushSizes.setVisibility(View.GONE);
        } else {
            brushSizes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void shareImage(ViewGroup parentView) {
        try {
            // The drawing cache must be enabled before getDrawingCache returns a bitmap of the
            // layout.
            parentView.setDrawingCacheEnabled(true);

            File cachePath = new File(Application.getContext().getCacheDir(), "images");
            // Creates cache/images if needed; each share overwrites the same image.png.
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            try {
                // PNG is lossless and ignores the quality argument, so 100 only fills the
                // parameter.
                parentView.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }

            // Rebuilds the path written above to look up a content URI; the authority must match
            // the FileProvider declared for the app, and its paths must cover this cache folder.
            File newFile = new File(Application.getContext().getCacheDir(), "images");
            File currentFile = new File(newFile, "image.png");
            Uri contentUri = FileProvider.getUriForFile(Application.getContext(), "br.com.belvizo.turmadagalinha.fileprovider", currentFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Grants the receiving app read access to the URI without exposing the file path.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (IOException e) {
            // A write failure is only logged and no chooser opens.
            e.printStackTrace();
        }
    }

    @Override
    public void onClickClose(View button) {
        onBackPressed();
    }

    /**
     * Shrinks a button to 80% on press and restores it on release or cancel, 75 ms each way;
     * returning false lets the click still reach the button's click listener.
     */
    private View.OnTouchListener onTouchButtons() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1.0f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.0f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Wraps shareImage so the container captured at creation is shared on each tap.
     */
    @Override
    public View.OnClickListener onClickShareImage(final ViewGroup parentView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(parentView);
            }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_coloring;
    }
}
