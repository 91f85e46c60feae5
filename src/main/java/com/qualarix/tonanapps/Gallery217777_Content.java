/*
 * Shows one photo full size: it reads the index_position extra (0 when absent), takes that entry
 * of the photo_files string array and decodes the matching asset from the gallery's folder into
 * the photo view. The base onCreate calls setContentView() before anything here runs, so the view
 * lookup finds the layout. Up is shown because the gallery class named as the parent loads.
 */
package com.qualarix.tonanapps;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the photo at the extra index_position full size; its parent is the gallery. */
public class Gallery217777_Content extends AndromoActivity {
    /**
     * Shared by every instance; its check ignores the theme argument and only tries to load the
     * parent classes.
     */
    private static AndromoActivity.ParentLinkHelper parentLinkHelper = new AndromoActivity.ParentLinkHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("index_position", 0);
        String name = getResources().getStringArray(R.array.Gallery217777_photo_files)[index];
        try {
            InputStream in = getAssets().open("Gallery217777/gallery_1034578_750372_217777/" + name);
            try {
                ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                // Closed in finally so the asset stream is released even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only printed, and the photo view stays empty.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery217777_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{Gallery217777.class.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentLinkHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
