/*
 * Shows one colored picture of a product, chosen by the product and index in the fragment
 * arguments. Buttons open the coloring or puzzle screen for the same picture, or share it. For
 * embedded products the image comes from a drawable resource, and for others from a JPEG under the
 * downloaded bundles path. Sharing saves the shown bitmap to the media store and opens a share
 * chooser, asking for storage permission first if it is not granted. Each button also shrinks
 * while pressed.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.turmadagalinha.ColoringActivity;
import br.com.belvizo.turmadagalinha.PuzzleActivity;
import br.com.belvizo.turmadagalinha.R;

import java.util.UUID;

public class StickerFragment extends Fragment {

    private ZUProduct product;
    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set: product is read from them directly, and index defaults to 0.
        Bundle b = getArguments();
        product = b.getParcelable("product");
        index = b.getInt("index", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sticker, container, false);

        ImageView imgSticker = (ImageView) v.findViewById(R.id.fi_img);

        imgSticker.setImageDrawable(getDrawableForProduct());

        ImageView imgColor = (ImageView) v.findViewById(R.id.fi_color);
        imgColor.setOnClickListener(onClickColoring());
        imgColor.setOnTouchListener(onTouchButtons(imgColor));

        ImageView imgPuzzle = (ImageView) v.findViewById(R.id.fi_puzzle);
        imgPuzzle.setOnClickListener(onClickPuzzle());
        imgPuzzle.setOnTouchListener(onTouchButtons(imgPuzzle));

        ImageView imgShare = (ImageView) v.findViewById(R.id.fi_share);
        imgShare.setOnClickListener(onClickShareImage());
        imgShare.setOnTouchListener(onTouchButtons(imgShare));

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.fi_close);
        btnClose.setOnTouchListener(onTouchButtons(btnClose));

        return v;
    }

    private Drawable getDrawableForProduct(){

        Drawable sticker;

        if (product.isEmbedded()) {

            // This one product uses a fixed drawable at index 2 instead of the lookup by built
            // name.
            if (product.getProductID().equals("br.com.belvizo.turmadagalinha.lottiedottiechicken")
                    && index == 2)
                sticker = getResources().getDrawable(R.drawable.lottiedottiechicken_2_col);
            else{
                // The resource name is <assets>_<index>_col, so assets "farm" with index 3 looks
                // up drawable farm_3_col; an unknown name gives ID 0, and getDrawable then throws.
                int resourceID = getResources().getIdentifier(product.getAssets() + "_" + index + "_col",
                        "drawable", getActivity().getApplicationContext().getPackageName());

                sticker = getResources().getDrawable(resourceID);
            }

        } else {
            String bundle = product.getBundle();
            String basePath = ZUFileHelper.getBlundesPath();
            // Builds <base>/<bundle>/<bundle>_<index>_col.jpg, so bundle "pack" with index 1 gives
            // <base>/pack/pack_1_col.jpg, which BitmapDrawable decodes from the file.
            String path = String.format("%s/%s_%d_col.jpg",
                    String.format("%s/%s", basePath, bundle), bundle, index);
            sticker = new BitmapDrawable(getResources(),path);
        }

        return sticker;
    }

    public View.OnClickListener onClickColoring() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity().getApplicationContext(), ColoringActivity.class );
                // The coloring and puzzle screens get the same product and index extras, so they
                // open on the picture shown here.
                intent.putExtra("product", product);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        };
    }

    public View.OnClickListener onClickPuzzle() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity().getApplicationContext(), PuzzleActivity.class );
                intent.putExtra("product", product);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 420 is the request code used in onClickShareImage; shareImage runs for it without
        // reading grantResults.
        if (requestCode == 420) {
            shareImage();
        }
    }

    private void shareImage() {
        // Reads the bitmap back from the activity's fi_img view, and the cast expects that view to
        // hold a BitmapDrawable.
        Bitmap image = ((BitmapDrawable) ((ImageView) getActivity().findViewById(R.id.fi_img)).getDrawable()).getBitmap();
        try {
            // Saves a copy to the media store under a random UUID file name with description
            // "drawing", and the returned content URI becomes the shared stream; any failure along
            // the way is caught and printed.
            String path = MediaStore.Images.Media.insertImage(getActivity().getApplicationContext().getContentResolver(), image, UUID.randomUUID().toString() + ".jpg", "drawing");
            Uri uri = Uri.parse(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public View.OnClickListener onClickShareImage() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares at once if write permission is held; otherwise the request's answer comes
                // back in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 420);
                }

            }
        };
    }


    /**
     * Scales the view to 80% over 75 ms on press, and back to full size on release or cancel.
     * Returning false leaves the event unconsumed, so click listeners still fire.
     */
    private View.OnTouchListener onTouchButtons(final View v){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;

                    case MotionEvent.ACTION_UP:
                        v.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                }
                return false;
            }
        };
    }

}
