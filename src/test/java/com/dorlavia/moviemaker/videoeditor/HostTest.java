/*
 * Checks that the test host behaves like a device. The app's string resource resolves from the
 * package. Two videos written under the storage root appear in a MediaStore video query with their
 * paths and durations. MediaMetadataRetriever reads a file's width and duration from its content.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** The host's part: resources from the package, MediaStore and media facts from the real file. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @Test
    public void mediaStoreAndRetrieverAnswerFromTheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("VideoEditor", app.getString(R.string.folder_name));
        File dir = new File(Tools.storage(), "Movies");
        TestMedia.video(new File(dir, "a.mp4"), 2);
        TestMedia.video(new File(dir, "b.mp4"), 3);
        // The "%/Movies/%" filter keeps only the two files written here. Sorting by path
        // descending puts b.mp4 ahead of a.mp4, so the first row is the 3-second video.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, "_data like ?", new String[]{"%/Movies/%"}, "_data DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(new File(dir, "b.mp4").getAbsolutePath(), c.getString(0));
            // Duration is in milliseconds: the 3 seconds asked for give about 3000, with 100 ms
            // allowed for how the encoder rounds the stream's length.
            assertEquals(3000, c.getInt(1), 100);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(dir, "a.mp4").getAbsolutePath());
        assertEquals("320", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals(2000, Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), 100);
    }
}
