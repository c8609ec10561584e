// Stand-in for PhotoView 1.x PhotoViewAttacher: holds the ImageView; update() resets it to an unzoomed matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Drops any zoom or pan: the image goes back to an identity matrix and is redrawn. */
    public void update() {
        imageView.setImageMatrix(new Matrix());
        imageView.invalidate();
    }
}
