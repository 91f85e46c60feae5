/*
 * Shows a grid of photo thumbnails drawn from bundled assets and lets the user open a photo, share
 * it, or set it as wallpaper. onCreate sizes square thumbnails from the screen and hands them to
 * PhotoIndexAdapter, whose view holders report taps through PhotoClickListener.onPhotoClicked and
 * build a long-press menu. Its item id is the adapter position, and its group id chooses the
 * action in onContextItemSelected. Wallpaper first needs storage permission: the chosen index is
 * kept in pendingItemId until onRequestPermissionsResult or the dialog flow calls setAsWallpaper.
 * That method either streams the asset straight to WallpaperManager or copies it into the public
 * Pictures folder and offers it to an ACTION_ATTACH_DATA chooser. The wallpaperPending flag links
 * a direct set to WallpaperChangeReceiver, which shows the success toast.
 */
package com.qualarix.tonanapps;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoClickListener so the adapter's view holders can hand tap positions back to this
 * activity.
 */
public class Gallery217777 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static, so these flags are shared by every instance and read directly by the nested view
     * holder when it builds the context menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads; false hides the wallpaper menu entry and turns
     * setAsWallpaper into a no-op.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isUnavailable();
    private static AndromoActivity.ParentLinkHelper parentLinkHelper = new AndromoActivity.ParentLinkHelper();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;
    /**
     * -1 means not yet resolved; onCreate fills it from DisplayModeHelper only while it still
     * holds -1.
     */
    int displayMode = -1;
    /**
     * Request code handed to the permission request made from the rationale dialog;
     * onContextItemSelected sets it to 2, the one code onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;
    /**
     * Asset index waiting for the storage permission, so the wallpaper action can resume once the
     * result arrives.
     */
    private int pendingItemId;
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or when the
     * change broadcast arrives, so the success toast only follows a set made by this activity that
     * way.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Edge length in pixels of each square thumbnail; computed in onCreate and passed to the
     * adapter.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * Starts at 1, which selects the grid layout and spacing decoration in onCreate; 0 or other
     * values give a single-column list.
     */
    private int layoutType = 1;

    private Uri saveToPictures(int assetIndex, boolean useMediaStore) {
        Uri result = null;
        String assetPath = assetPath(assetIndex);
        if (assetPath != "") {
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                String photoName = photoUri.getLastPathSegment();
                String photoFileExt = photoName.substring(photoName.lastIndexOf("."));
                // Only the base name changes here, e.g. asset "sunset.png" becomes
                // "wallpaper.png", so the extension still matches the image data.
                if (useMediaStore) {
                    if (photoName == null || "".equals(photoName)) {
                        photoName = "wallpaper";
                        photoFileExt = ".jpg";
                    } else {
                        photoFileExt = photoName.substring(photoName.lastIndexOf("."));
                        photoName = "wallpaper";
                    }
                } else {
                    if (photoName == null || "".equals(photoName)) {
                        photoName = "image";
                        photoFileExt = ".jpg";
                    }
                }
                File path;
                // Older platforms lack getExternalStoragePublicDirectory, so the Pictures path is
                // built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Желаю Счастья");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Желаю Счастья");
                }
                // The folder may not exist on first use; mkdirs creates it and any missing parents
                // before the copy opens a file there.
                if (!path.exists()) {
                    path.mkdirs();
                }
                String pathString = path.getAbsolutePath();
                String imagePath = null;
                if (pathString != null) {
                    imagePath = uniqueFileUri(pathString, photoName, photoFileExt);
                }
                if (imagePath != null) {
                    result = Uri.parse(imagePath);
                }
                File destination = null;
                if (result != null) {
                    destination = new File(result.getPath());
                }
                if (destination != null) {
                    try {
                        // The media scanner is notified only after the copy has finished, so it
                        // indexes a complete file. Any IOException deletes the partial copy, and
                        // the caller receives null.
                        copyDescriptorToFile(getResources().getAssets().openFd(assetPath), destination);
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destination.delete();
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUri(String path, String suggestion, String extension) {
        String candidate = suggestion + extension;
        int i = 0;
        File destination = new File(path, candidate);
        while (destination.exists()) {
            candidate = suggestion + (++i) + extension;
            destination = new File(path, candidate);
        }
        // The prefix lets callers parse the result with Uri.parse and read the file path back with
        // getPath.
        return "file://" + path + File.separator + candidate;
    }

    /**
     * Streams an asset's bytes into destination through an 8 KB buffer, creating or truncating the
     * file. Both streams are closed in finally, and any IOException is logged and rethrown, so the
     * caller can remove a partial file.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor descr, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descr.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            // read returns -1 only at end of stream; each chunk writes exactly the count of bytes
            // read, so a short final chunk is not padded.
            while (true) {
                int count;
                if ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a photo index to its asset path under the gallery folder, or "" when the array entry is
     * empty. The index must lie within the photo_files array, and that array's order must match
     * the thumbnail array the adapter positions come from.
     */
    private String assetPath(int assetIndex) {
        String assetPath = "";
        String bundlePath = "Gallery217777/gallery_1034578_750372_217777/";
        String[] arrayFiles = getResources().getStringArray(R.array.Gallery217777_photo_files);
        if (arrayFiles[assetIndex] != "")
            assetPath = bundlePath + arrayFiles[assetIndex];
        return assetPath;
    }

    /**
     * Sets the asset at assetIndex as wallpaper when wallpaper support is enabled. Before
     * Gingerbread, when no chooser can be used, the asset is streamed straight to
     * WallpaperManager. Otherwise the asset is copied to Pictures, a MediaStore content Uri is
     * found or created for the copy, and an ACTION_ATTACH_DATA chooser lets another app apply it.
     * Failures show the failed_to_set_wallpaper toast.
     */
    private void setAsWallpaper(int assetIndex) {
        if (wallpaperEnabled) {
            String assetPath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperChooserHelper.canUseChooser()) {
                assetPath = assetPath(assetIndex);
                if (assetPath != "") {
                    try {
                        // Raised before setStream because the wallpaper-changed broadcast can
                        // arrive once the call succeeds; the receiver then shows the success toast
                        // and resets it.
                        wallpaperPending = true;
                        InputStream iStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(iStream);
                        } finally {
                            iStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    assetPath = assetPath(assetIndex);
                    if (assetPath != "") {
                        // wallpaperEnabled is true in this branch, so the copy is saved under the
                        // "wallpaper" base name.
                        Uri contentUri = saveToPictures(assetIndex, wallpaperEnabled);
                        if (contentUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(contentUri.getPath());
                        String filePath = file.getAbsolutePath();

                        // Query the existing media gallery for the file path
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        // A matching row means the file is already indexed; its _ID is appended to
                        // the images collection Uri, e.g. id 42 gives .../images/media/42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int imageId = cursor.getInt(idColumn);
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            contentUri = null;
                        }
                        // Closed after both lookup branches have run, since the insert branch also
                        // runs while the cursor is open.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets apps that accept images,
                            // such as wallpaper setters, offer themselves in the chooser.
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(contentUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // Grants the chosen app read and write access to the content Uri.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK runs the chooser and the picked app in their own task
                            // rather than stacked on this activity.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                // If no app handles the intent, WallpaperChooserHelper's fallback
                                // is used when present; otherwise the asset is streamed straight
                                // to WallpaperManager, as on old platforms.
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperChooserHelper.hasFallback()) {
                                    WallpaperChooserHelper.runFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Same flag handling as the direct path above, so a
                                                // successful set still triggers the success toast.
                                                wallpaperPending = true;
                                                InputStream iStream = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(iStream);
                                                } finally {
                                                    iStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // ignore
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity for the tapped photo, passing its index as "index_position".
     * CLEAR_TOP reuses an existing instance of that activity in the task instead of stacking
     * another. The class is loaded by name, and if it cannot be found the tap does nothing.
     */
    @Override
    public final void onPhotoClicked(int photoIndex) {
        try {
            Class<?> contentActivityClass = Class.forName("com.qualarix.tonanapps.Gallery217777_Content");
            Intent contentIntent = new Intent(this, contentActivityClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", photoIndex);

            ActivityStarter.start(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // fail silently
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217777_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the shared parentLinkHelper whether a parent screen can be reached under the "material"
     * key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentLinkHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the photo long-press menu; the item id is the adapter position and the group id
     * picks the action. Group 1 sets the wallpaper after the storage permission is checked. Group
     * 3 shares the asset through a content Uri, and group 2 is consumed without action. An item id
     * of NO_POSITION, or any other group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int assetIndex = item.getItemId();
        if (assetIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (!wallpaperEnabled)
                        return true;

                    // The index is stored before any permission request, because the request
                    // returns later through onRequestPermissionsResult, which reads pendingItemId.
                    permissionRequestCode = 2;
                    pendingItemId = assetIndex;
                    // Without WRITE_EXTERNAL_STORAGE, setAsWallpaper could not copy the asset into
                    // Pictures, so the action waits for the permission result instead.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Explain why the permission is needed; the request is made from the dialog.
                            String explanation = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    switch (whichButton) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Request the permission
                                            ActivityCompat.requestPermissions(Gallery217777.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(explanation)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            // Cancel closes the dialog with no request, so the wallpaper action is
                            // dropped and pendingItemId stays unused.
                            return true;
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                    }

                    // Reached only when the permission is already granted, so the wallpaper is set
                    // right away.
                    setAsWallpaper(pendingItemId);
                    return true;
                // No entry in the shown context menu uses group 2; selecting such an item is
                // consumed with no effect.
                case 2:
                    return true;
                case 3:
                    if (!shareEnabled)
                        return true;

                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        String assetPath = assetPath(assetIndex);
                        if (assetPath != "") {
                            // The asset is exposed through the app's FileAssetProvider authority
                            // with the asset path appended, so the receiving app reads it through
                            // a content Uri instead of a file.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.qualarix.tonanapps.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                    // An empty asset path leaves shareIntent null; the break still reports the
                    // item as handled.
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver, resolves the display mode and builds the thumbnail grid
     * from the screen size before loading the content ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any wallpaper action can start, so a change broadcast after a direct
        // set is not missed.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        if (displayMode == -1) {
            displayMode = DisplayModeHelper.getDisplayMode(this);
        }
        setToolbarTitle(R.string.Gallery217777_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Square thumbnails start at a third of the shorter screen side. The column count is
            // rounded up so the grid fills the width, then the size is recomputed. E.g. 1920×1080:
            // size = min(640, 360) = 360, 1920/360 = 5 with remainder, so 6 columns, and the final
            // size is 1920/6 = 320.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            // Compares the integer quotient with the exact quotient; if they differ the width did
            // not divide evenly, so one more column is added.
            if (columnCount < (double) display.getWidth() / (double) thumbSize) {
                columnCount++;
            }
            thumbSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoIndexAdapter(this, thumbSize, this);
            // Spacing is added only for the grid layout; the list layouts get none.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats this call for a later
        // load.
        ContentAdHelper.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        ContentAdHelper.load(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Unregisters the receiver registered in onCreate, so it is not left attached after the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 resumes the wallpaper action for pendingItemId, but only when the first
     * result is a grant; a denial or an empty result array, from a cancelled request, does
     * nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingItemId);
                    }
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry in the photo_index_files array. Item position N is
     * also used as index N into photo_files when the context menu acts on a photo.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        String[] photoNames;
        Resources resources;

        private final LayoutInflater inflater;
        private ThumbnailCache imageLoader = null;
        private int thumbSize;
        private PhotoClickListener clickListener;
        /**
         * Resource id of the thumbnail file-name array, read once in the constructor.
         */
        int photoNamesResId = R.array.Gallery217777_photo_index_files;

        public PhotoIndexAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoNamesResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        /**
         * Builds the thumbnail's asset path and asks ThumbnailCache for it, passing a
         * ThumbnailTask tied to this ImageView and path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder assetHolder = (PhotoViewHolder) holder;
            if (assetHolder != null && assetHolder.thumbnail != null) {
                String assetPath = "Gallery217777/gallery_1034578_750372_217777/" + photoNames[position];
                ThumbnailTask task = new ThumbnailTask(assetHolder.thumbnail, assetPath);
                // The tag records the path this view is waiting for; when the cache returns a
                // drawable at once it is applied and the tag cleared, since nothing is left
                // pending.
                assetHolder.thumbnail.setTag(assetPath);
                BitmapDrawable result = imageLoader.getThumbnail(assetPath, task);
                if (result != null) {
                    assetHolder.thumbnail.setImageDrawable(result);
                    assetHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Each holder is given the shared thumbSize and the activity as click listener.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        /**
         * Holds one grid cell. It forwards taps to the PhotoClickListener and builds the
         * long-press menu whose group ids the activity's onContextItemSelected switches on.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View parent, int targetSize, final PhotoClickListener clickListener) {
                super(parent);
                this.clickListener = clickListener;
                parent.setOnClickListener(this);
                // With both actions disabled no context menu listener is set, so a long press
                // shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    parent.setOnCreateContextMenuListener(this);
                }
                thumbnail = parent.findViewById(R.id.thumbnail);
                // Forces the thumbnail to a targetSize square so cells match the column width
                // computed in onCreate.
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(targetSize, targetSize));
            }

            /**
             * Forwards the holder's current adapter position, which can be NO_POSITION while the
             * item is being removed or rebound.
             */
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            /**
             * Item ids carry the adapter position so onContextItemSelected can recover the photo
             * index. Group 1 is wallpaper and group 3 is share, the same values the activity
             * switches on.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows the success toast for a wallpaper change only when wallpaperPending was raised by a
     * direct set; changes made through the chooser or elsewhere are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast means later wallpaper changes produce no further
            // toasts until another direct set raises it.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
