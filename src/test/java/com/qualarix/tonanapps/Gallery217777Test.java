/*
 * Robolectric tests that drive the gallery from its launcher intent. They cover the thumbnail
 * grid, opening a photo and going Up, the long-press menu, and set-as-wallpaper with its
 * permission request, copy into shared Pictures, chooser and fallback. They also cover sharing
 * through the asset provider. Helpers launch the gallery, compare images by centre pixel, read
 * whole streams and build a cell's context menu, and each test reads results back through
 * Robolectric shadows.
 */
package com.qualarix.tonanapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Gallery217777Test {
    /**
     * Asset folder of the photos, the same prefix Gallery217777_Content opens.
     */
    static final String FOLDER = "Gallery217777/gallery_1034578_750372_217777/";

    /**
     * Launching through the package's launch intent also checks that the gallery is the launcher
     * activity.
     */
    static Gallery217777 launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualarix.tonanapps");
        // setup() runs create, start and resume, so the grid is laid out on return.
        Gallery217777 gallery = Robolectric.buildActivity(Gallery217777.class, launcher).setup().get();
        // Runs work posted to the main thread during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * An image is identified by its centre pixel, so a downscaled thumbnail can be compared with
     * its full-size asset.
     */
    static int colourOf(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Decodes the asset at full size to get the colour a thumbnail or photo view must show.
     */
    static int assetColour(String name) throws Exception {
        return colourOf(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name)));
    }

    static byte[] bytesOf(InputStream in) throws Exception {
        // try-with-resources closes the given stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * Needs the cell at that position to be a laid-out child of the grid.
     */
    static ContextMenuBuilder contextMenu(Gallery217777 gallery, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Resolves a path in the app's folder under the public Pictures directory; an empty name gives
     * the folder itself.
     */
    static File wallpaperFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Желаю Счастья/" + name);
    }

    @Test
    public void opensTheGalleryWithEachPhotosThumbnail() throws Exception {
        Gallery217777 gallery = launch();
        assertEquals("Gallery", gallery.getActionBar().getTitle());
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Robolectric's 320x470 display: thumbnails of min(106, 156) px give 3.02 columns, rounded up.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The grid is built from the photo_index_files array, and the full-size view from
        // photo_files.
        String[] names = gallery.getResources().getStringArray(R.array.Gallery217777_photo_index_files);
        // Every photo has a child view, so the whole grid is laid out at once.
        assertEquals(names.length, recycler.getChildCount());
        // 4dp between cells: 2px on each side of a cell at Robolectric's mdpi.
        assertEquals(2, recycler.getLayoutManager().getLeftDecorationWidth(recycler.getChildAt(0)));
        for (int i = 0; i < names.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Waits up to five seconds for each background decode. The sleep lets the pool thread
            // finish, and idling the main looper delivers onPostExecute, without which the
            // drawable never arrives.
            for (long end = System.currentTimeMillis() + 5000; thumbnail.getDrawable() == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(thumbnail.getDrawable());
            // The thumbnail must show the same photo as the asset at the same index.
            assertEquals(assetColour(names[i]), colourOf(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void aThumbnailIsShownOnlyWhileItsViewStillNamesThatAsset() {
        // Drives onPostExecute directly on a bare view, so no decoding runs.
        ImageView rebound = new ImageView(RuntimeEnvironment.getApplication());
        ThumbnailTask task = new ThumbnailTask(rebound, FOLDER + "photo_1.jpg");
        BitmapDrawable thumbnail = new BitmapDrawable(rebound.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A tag naming another asset stands for a view rebound to a different photo.
        rebound.setTag(FOLDER + "photo_2.jpg");
        task.onPostExecute(thumbnail);
        // The late result is dropped rather than shown over the new photo.
        assertNull(rebound.getDrawable());
        rebound.setTag(FOLDER + "photo_1.jpg");
        task.onPostExecute(thumbnail);
        // With the tag matching again, the same drawable is applied.
        assertEquals(thumbnail, rebound.getDrawable());
    }

    @Test
    public void tappingAPhotoOpensItFullSizeWithUpToTheGallery() throws Exception {
        Gallery217777 gallery = launch();
        // The gallery itself shows no Up.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery217777_Content.class.getName(), started.getComponent().getClassName());
        // The clicked cell's position travels as index_position.
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The content activity is built from the very intent the gallery started.
        Gallery217777_Content content = Robolectric.buildActivity(Gallery217777_Content.class, started).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        // Index 1 of the photo array is photo_2.jpg.
        assertEquals(assetColour("photo_2.jpg"), colourOf(((BitmapDrawable) photo.getDrawable()).getBitmap()));
        // Up is shown because the gallery class loads as the parent.
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // True here means onOptionsItemSelected handled Home itself.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        // Up starts the parent and finishes the photo screen.
        assertEquals(Gallery217777.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        ContextMenuBuilder menu = contextMenu(launch(), 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        // Only two actions are offered.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        // Both items carry id 2 for the cell at position 2, while group ids 1 and 3 tell the
        // actions apart.
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void setAsWallpaperSavesANewCopyEachTimeAndOffersIt() throws Exception {
        Gallery217777 gallery = launch();
        // With the permission already granted, the save runs at once without a request.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cell 1 shows photo_2.jpg, so its bytes are what each copy must hold.
        byte[] asset = bytesOf(gallery.getAssets().open(FOLDER + "photo_2.jpg"));
        MenuItem wallpaper = contextMenu(gallery, 1).getItem(0);

        // A copy that can't be written (a file stands where its folder goes) is reported, and nothing is offered.
        File folder = wallpaperFile("");
        // Creates Pictures so that the app's folder can be replaced by a plain file.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // The failure is handled inside the menu action, which still reports the item as consumed.
        assertTrue(gallery.onContextItemSelected(wallpaper));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the next save create the folder.
        assertTrue(folder.delete());

        assertTrue(gallery.onContextItemSelected(wallpaper));
        // The first copy is named wallpaper.jpg and is byte-identical to the asset.
        assertArrayEquals(asset, Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        assertEquals("image/*", attach.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A row that the media store already holds for the copy is offered, and its cursor closed.
        RoboCursor indexed = new RoboCursor();
        indexed.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        indexed.setResults(new Object[][]{{7}});
        // The shadow resolver answers queries on the external images URI with this one row, whose
        // id is 7.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, indexed);
        gallery.onContextItemSelected(wallpaper);
        // wallpaper.jpg already exists, so this copy becomes wallpaper1.jpg and the earlier one is
        // kept.
        assertArrayEquals(asset, Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
        assertTrue(wallpaperFile("wallpaper.jpg").exists());
        attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The offered URI is the media store row's id appended to the images URI.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
        assertTrue(indexed.isClosed());

        // Where no activity takes the chooser, the system's wallpaper picker is opened instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With activity checking on, starting an intent that nothing resolves throws, and only the
        // wallpaper picker is registered.
        shadowOf(gallery.getApplication()).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        gallery.onContextItemSelected(wallpaper);
        // The chooser could not start, so the picker intent is what was launched.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        Gallery217777 gallery = launch();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MenuItem wallpaper = contextMenu(gallery, 0).getItem(0);

        // The item is consumed even though the save waits for the permission.
        assertTrue(gallery.onContextItemSelected(wallpaper));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        // A denial saves nothing.
        gallery.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
        // A grant in the result for request code 2 carries out the pending save.
        gallery.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(wallpaperFile("wallpaper.jpg").exists());

        // With a rationale to show, the request is made from the dialog's OK.
        Gallery217777 explained = launch();
        shadowOf(explained.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        assertTrue(explained.onContextItemSelected(contextMenu(explained, 0).getItem(0)));
        // While the rationale shows, no request has been made yet.
        assertNull(shadowOf(explained).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK click posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(explained).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareStreamsThePhotoFromTheAssets() throws Exception {
        Gallery217777 gallery = launch();
        // Cell 2's second item is Share.
        assertTrue(gallery.onContextItemSelected(contextMenu(gallery, 2).getItem(1)));
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is served by FileAssetProvider, and its bytes must equal photo_3.jpg, the
        // photo at cell 2.
        assertArrayEquals(bytesOf(gallery.getAssets().open(FOLDER + "photo_3.jpg")),
                bytesOf(gallery.getContentResolver().openInputStream(stream)));
        try {
            // An absent asset reaches the caller as FileNotFoundException.
            gallery.getContentResolver().openInputStream(Uri.parse("content://com.qualarix.tonanapps.provider.FileAssetProvider/none.jpg"));
            // Reached only if the provider opened something for a missing asset.
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
