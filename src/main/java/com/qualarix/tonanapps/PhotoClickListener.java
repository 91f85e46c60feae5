/*
 * Callback told the index of the photo that was clicked.
 */
package com.qualarix.tonanapps;

public interface PhotoClickListener {
    void onPhotoClicked(int photoIndex);
}
