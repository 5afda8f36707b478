package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the old support library's ExifInterface (com.android.support:exifinterface is not
 * served), which Picasso 2.71828 calls to read a file image's orientation; AndroidX's served
 * ExifInterface does that work.
 */
public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
