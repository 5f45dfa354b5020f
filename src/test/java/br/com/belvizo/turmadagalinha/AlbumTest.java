/*
 * Tests the album features: the album list, the detail screen with its eight stickers, colouring
 * and the puzzle, on phone and tablet layouts. Each screen is built from an Intent carrying the
 * product, found by its assets name, and a sticker index, then set up with the main looper idled
 * so posted work has run. Native graphics give real bitmaps: shows compares an ImageView's bitmap
 * pixel by pixel with a decoded drawable, and width reads the bitmap's size. Navigation is checked
 * through the intents each activity queued, which started looks through.
 */
package br.com.belvizo.turmadagalinha;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.adapters.AlbumAdapter;
import br.com.belvizo.balboa.support.ZUFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AlbumTest {

    /**
     * Full product id of the embedded free product.
     */
    private static final String CHICKEN = "br.com.belvizo.turmadagalinha.lottiedottiechicken";

    /** The phone's media store, which Robolectric lacks: an inserted image is its item 1. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Just enough of a media store for sharing: insert always returns the given uri with id 1,
         * and query returns no cursor.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * The product extra is the catalog entry with this assets name, e.g.
     * open(ColoringActivity.class, "lottiedottiechicken", 2).
     */
    private static <T extends Activity> T open(Class<T> c, String assets, int index) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("product", product(assets)).putExtra("index", index));
    }

    private static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * setup runs create, start and resume; the idle then runs what they posted to the main looper.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes queued intents until one targets c; any others before it are consumed and lost to
     * later calls, and none at all fails with the class name.
     */
    private static Intent started(Activity a, Class<?> c) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        }
        throw new AssertionError(c.getName());
    }

    /**
     * Looks the drawable up by name in the app's package, decodes it, and compares with sameAs,
     * which needs equal size, config and pixels.
     */
    private static boolean shows(View v, String name) {
        Resources r = v.getResources();
        Bitmap art = BitmapFactory.decodeResource(r, r.getIdentifier(name, "drawable", v.getContext().getPackageName()));
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().sameAs(art);
    }

    /**
     * The width of the bitmap shown, in pixels, not the view's width.
     */
    private static int width(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Only positions the RecyclerView has laid out have a holder; others give null.
     */
    private static ViewGroup row(AlbumActivity album, int position) {
        RecyclerView list = album.findViewById(R.id.recycler_view);
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home's album button lists the pt classic products; the embedded one opens its detail. */
    @Test
    public void albumListsClassicProductsAndOpensOwnedOne() {
        // The home activity button starts the album, and that queued intent is used to open it.
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.hm_activity).performClick();
        AlbumActivity album = open(AlbumActivity.class, started(main, AlbumActivity.class));

        // On a phone each of the twelve products has its own row.
        assertEquals(12, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("A Galinha", ((TextView) row(album, 0).findViewById(R.id.al_title)).getText().toString());
        assertTrue(shows(row(album, 0).findViewById(R.id.al_thumb), "lottiedottiechicken_1_th"));
        // pt1_2 is not owned, pt2_1 is free but not downloaded
        for (int position : new int[]{1, 3}) {
            View thumb = row(album, position).findViewById(R.id.al_thumb);
            // The placeholder image and no click listener mean the product cannot be opened.
            assertTrue(shows(thumb, "at_placeholder"));
            assertFalse(thumb.hasOnClickListeners());
        }

        // Only the owned embedded product's thumbnail opens the detail screen.
        row(album, 0).findViewById(R.id.al_thumb).performClick();
        Intent detail = started(album, AlbumDetailActivity.class);
        assertEquals(CHICKEN, ((ZUProduct) detail.getParcelableExtra("product")).getProductID());
    }

    /** The detail shows the name and eight stickers; a sticker opens over it; close pops it first. */
    @Test
    public void detailOpensStickerAndClosesStickerFirst() {
        AlbumDetailActivity detail = open(AlbumDetailActivity.class, "lottiedottiechicken", 0);
        // The title is set with two spaces on each side.
        assertEquals("  A Galinha  ", ((TextView) detail.findViewById(R.id.al_title)).getText().toString());
        ViewGroup thumbs = detail.findViewById(R.id.al_thumbs);
        for (int i = 0; i < 8; i++) {
            // Child i shows the thumbnail of sticker i+1, from _1_th to _8_th.
            assertTrue(shows(thumbs.getChildAt(i), "lottiedottiechicken_" + (i + 1) + "_th"));
        }

        // Child 2 opens sticker 3 in a fragment over al_frame, showing its _3_col picture.
        thumbs.getChildAt(2).performClick();
        idle();
        View v = detail.getSupportFragmentManager().findFragmentById(R.id.al_frame).getView();
        assertTrue(shows(v.findViewById(R.id.fi_img), "lottiedottiechicken_3_col"));
        v.findViewById(R.id.fi_color).performClick();
        // Colouring gets index 3 for child 2, the sticker's one-based number.
        assertEquals(3, started(detail, ColoringActivity.class).getIntExtra("index", 0));
        v.findViewById(R.id.fi_puzzle).performClick();
        assertEquals(CHICKEN, ((ZUProduct) started(detail, PuzzleActivity.class).getParcelableExtra("product")).getProductID());

        // share: the storage permission is asked first; once granted the chooser offers the sticker
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The uri MediaStoreProvider returns on insert, id 1 under the external images uri.
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Bytes the app writes to that uri land in image, so the saved picture can be decoded
        // below.
        shadowOf(detail.getContentResolver()).registerOutputStream(item, image);
        v.findViewById(R.id.fi_share).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The permission request is queued as an activity start and must be taken here, so the
        // next started activity is the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the grant and the callback are done
        // by hand.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(item, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The saved image is as wide as the bitmap shown, so the sticker is stored at its
        // displayed size.
        assertEquals(width(v.findViewById(R.id.fi_img)), BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size()).getWidth());
        // With the permission granted, a second share goes straight to the chooser.
        v.findViewById(R.id.fi_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        // The first close removes the sticker fragment and leaves the detail open; only
        // al_de_close finishes it.
        v.findViewById(R.id.fi_close).performClick();
        idle();
        assertEquals(null, detail.getSupportFragmentManager().findFragmentById(R.id.al_frame));
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.al_de_close).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Colouring: outline, colour and size, a stroke, share via the FileProvider, close asks. */
    @Test
    public void coloringPaintsSharesAndAsksToClose() {
        // Index 2 loads the outline picture _2_pb.
        ColoringActivity co = open(ColoringActivity.class, "lottiedottiechicken", 2);
        assertTrue(shows(co.findViewById(R.id.co_picture), "lottiedottiechicken_2_pb"));

        ((ViewGroup) co.findViewById(R.id.co_brushes)).getChildAt(1).performClick();
        // Opens the size list; its child 2 is the big size.
        co.findViewById(R.id.co_brush_size_btn).performClick();
        ((ViewGroup) co.findViewById(R.id.co_brush_sizes)).getChildAt(2).performClick();
        View canvas = co.findViewById(R.id.drawing_canvas);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A stroke along y 100 through x 10, 35 and 60, one point per step k.
        for (int k = 0; k < 3; k++) canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], 10 + 25 * k, 100, 0));
        ViewGroup group = co.findViewById(R.id.view_group);
        // Drawing the whole group into a bitmap gives the stroke and the picture as one image to
        // read pixels from.
        Bitmap b = Bitmap.createBitmap(group.getWidth(), group.getHeight(), Bitmap.Config.ARGB_8888);
        group.draw(new Canvas(b));
        // Swatch 1 paints 0xFFE53935 at (35, 100) on the stroke.
        assertEquals(0xFFE53935, b.getPixel(35, 100));
        assertEquals(0xFFE53935, b.getPixel(35, 115)); // a 40 wide brush
        // 40 pixels below the stroke is past half the brush width, so the pixel is white.
        assertEquals(0xFFFFFFFF, b.getPixel(35, 140));

        co.findViewById(R.id.share).performClick();
        // Sharing first writes the drawing to images/image.png in the cache directory.
        assertTrue(new File(co.getCacheDir(), "images/image.png").length() > 0);
        Intent chooser = shadowOf(co).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is shared through the app's FileProvider authority, not as a file path.
        assertEquals("content://br.com.belvizo.turmadagalinha.fileprovider/images/image.png",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Close only asks; the positive button of the dialog finishes the activity.
        co.findViewById(R.id.co_close).performClick();
        assertFalse(co.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(co.isFinishing());
    }

    // puts piece i in cell i by swapping it with the piece there
    private static void place(ViewGroup grid, int i) {
        // Tags hold piece numbers; j is the cell now holding piece i, and clicking cell i then
        // cell j swaps them, so cell i ends with piece i.
        int j = 0;
        while (!Integer.valueOf(i).equals(grid.getChildAt(j).getTag())) j++;
        grid.getChildAt(i).performClick();
        grid.getChildAt(j).performClick();
    }

    /**
     * Counts the cells of the 3×3 grid whose piece tag differs from the cell index; zero means
     * solved.
     */
    private static int wrong(ViewGroup grid) {
        int n = 0;
        for (int i = 0; i < 9; i++) if (!Integer.valueOf(i).equals(grid.getChildAt(i).getTag())) n++;
        return n;
    }

    /** Shuffled pieces of the sticker's picture; only with all in place the whole picture shows. */
    @Test
    public void puzzleShowsWholePictureOnceSolved() {
        // Index 2 cuts the puzzle from sticker 2's picture.
        PuzzleActivity puzzle = open(PuzzleActivity.class, "lottiedottiechicken", 2);
        ViewGroup grid = puzzle.findViewById(R.id.pz_grid);
        View picture = puzzle.findViewById(R.id.pz_picture);
        assertEquals(9, grid.getChildCount());
        // Each of the nine pieces is 80 wide, a third of the 240 picture checked at the end.
        assertEquals(80, width(grid.getChildAt(0)));
        // Stops with exactly two wrong cells, which hold each other's pieces, so one last swap
        // remains and the picture must stay hidden until then.
        for (int i = 0; wrong(grid) > 2; i++) place(grid, i);
        assertEquals(View.GONE, picture.getVisibility());

        // last is the first misplaced cell.
        int last = 0;
        while (Integer.valueOf(last).equals(grid.getChildAt(last).getTag())) last++;
        // The first click only selects the piece, so nothing is solved yet.
        grid.getChildAt(last).performClick();
        assertTrue(grid.getChildAt(last).isSelected());
        assertEquals(View.GONE, picture.getVisibility());
        // The piece in last belongs in the cell its tag names; swapping with that cell solves the
        // puzzle, hiding the grid and showing the picture.
        grid.getChildAt((Integer) grid.getChildAt(last).getTag()).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(240, width(picture));
    }

    /** A downloaded product's pictures come from its bundle folder. */
    @Test
    public void downloadedProductReadsItsBundleFolder() throws Exception {
        // The bundle folder of pt2_1 under the helper's bundles path, where its pictures are read
        // from.
        File folder = new File(ZUFileHelper.getBlundesPath(), "pt2_1");
        folder.mkdirs();
        // A 90-wide bitmap differs from the bundled art, so a width of 90 proves a picture came
        // from this folder.
        Bitmap art = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        for (int n = 1; n <= 8; n++) {
            // Three files per sticker: thumbnail and outline as PNG, colour picture as JPEG, 24
            // files in all.
            for (String name : new String[]{"_th.png", "_pb.png", "_col.jpg"}) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, "pt2_1_" + n + name))) {
                    art.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        // An empty video file is enough for pt2_1 to count as downloaded: its row gets a click
        // listener below.
        new FileOutputStream(new File(folder, "pt2_1_video.mp4")).close();

        AlbumActivity album = open(AlbumActivity.class);
        // Row 3 is pt2_1, whose thumbnail was a placeholder before its files existed.
        assertEquals(90, width(row(album, 3).findViewById(R.id.al_thumb)));
        assertTrue(row(album, 3).findViewById(R.id.al_thumb).hasOnClickListeners());

        AlbumDetailActivity detail = open(AlbumDetailActivity.class, "pt2_1", 0);
        ViewGroup thumbs = detail.findViewById(R.id.al_thumbs);
        for (int i = 0; i < 8; i++) assertEquals(90, width(thumbs.getChildAt(i)));
        // Child 4 opens sticker 5, also read from the folder.
        thumbs.getChildAt(4).performClick();
        idle();
        assertEquals(90, width(detail.getSupportFragmentManager().findFragmentById(R.id.al_frame).getView().findViewById(R.id.fi_img)));

        // Colouring and puzzle at index 5 read the same folder's pictures.
        assertEquals(90, width(open(ColoringActivity.class, "pt2_1", 5).findViewById(R.id.co_picture)));
        assertEquals(90, width(open(PuzzleActivity.class, "pt2_1", 5).findViewById(R.id.pz_picture)));
    }

    /** Tablets pair two products a row: half the rows, row n holding products 2n and 2n+1. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletRowsPairProducts() {
        AlbumActivity album = open(AlbumActivity.class);
        // Twelve products paired two per row give six rows.
        assertEquals(6, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Row 1 holds products 2 and 3, in title and title2.
        assertEquals("Hora do banho", ((TextView) row(album, 1).findViewById(R.id.al_title)).getText().toString());
        assertEquals("Vamos brincar", ((TextView) row(album, 1).findViewById(R.id.al_title2)).getText().toString());
        // In row 0 the embedded product opens, while pt1_2, not owned, has no listener.
        assertTrue(row(album, 0).findViewById(R.id.al_thumb).hasOnClickListeners());
        assertFalse(row(album, 0).findViewById(R.id.al_thumb2).hasOnClickListeners());

        // an odd count: the last product has a row of its own
        RecyclerView list = album.findViewById(R.id.recycler_view);
        // Three products give two rows, (3 + 1) / 2: row 0 with two, row 1 with pt1_3 alone.
        list.setAdapter(new AlbumAdapter(Arrays.asList(product("lottiedottiechicken"), product("pt1_2"), product("pt1_3"))));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hora do banho", ((TextView) row(album, 1).findViewById(R.id.al_title)).getText().toString());
        // The empty second slot is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, row(album, 1).findViewById(R.id.al_thumb_container2).getVisibility());
    }

    /** One swatch and one size selected at a time; a size sets its icon and closes the sizes. */
    @Test
    public void colourAndSizeSelection() {
        ColoringActivity co = open(ColoringActivity.class, "lottiedottiechicken", 1);
        ViewGroup swatches = co.findViewById(R.id.co_brushes);
        ViewGroup sizes = co.findViewById(R.id.co_brush_sizes);
        // Swatches carry their colour as a tag, and the first swatch and first size start
        // selected.
        assertEquals("#F6EB61", swatches.getChildAt(0).getTag());
        assertTrue(swatches.getChildAt(0).isSelected() && sizes.getChildAt(0).isSelected());
        // Clicking swatches from last to first, exactly one, the clicked one, is selected each
        // time.
        for (int i = 7; i >= 0; i--) {
            swatches.getChildAt(i).performClick();
            for (int k = 0; k < 8; k++) assertEquals(k == i, swatches.getChildAt(k).isSelected());
        }

        // Icons in the order of the size children: small, medium, big.
        String[] icons = {"col_btn_small_normal", "col_btn_medium_normal", "col_btn_big_normal"};
        for (int i = 2; i >= 0; i--) {
            // Each round opens the sizes, picks one and checks that the list closes, only that
            // size is selected, and the size button shows its icon.
            co.findViewById(R.id.co_brush_size_btn).performClick();
            assertEquals(View.VISIBLE, sizes.getVisibility());
            sizes.getChildAt(i).performClick();
            assertEquals(View.GONE, sizes.getVisibility());
            for (int k = 0; k < 3; k++) assertEquals(k == i, sizes.getChildAt(k).isSelected());
            assertTrue(shows(co.findViewById(R.id.co_brush_size_btn), icons[i]));
        }
    }
}
