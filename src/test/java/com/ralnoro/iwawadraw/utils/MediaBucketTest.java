/*
 * Checks MediaBucket's Parcel round trip and its count and media-type arithmetic, one test for
 * each.
 */
package com.ralnoro.iwawadraw.utils;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaBucketTest {

    @Test
    public void parcelRoundTripKeepsFields() {
        MediaBucket bucket = new MediaBucket("id", "bucket", "shown", "original", "/p", "type", 7);
        bucket.setPathShow("/show");
        bucket.setMediaType(MediaBucket.MEDIA_IMAGE | MediaBucket.MEDIA_BUILDIN);
        Parcel parcel = Parcel.obtain();
        bucket.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so rewinding to 0 lets CREATOR read from the
        // first field.
        parcel.setDataPosition(0);
        MediaBucket read = MediaBucket.CREATOR.createFromParcel(parcel);
        // pathShow is set after construction, so its surviving the round trip shows that
        // writeToParcel includes it along with the constructor's fields.
        assertEquals(Arrays.asList("id", "bucket", "shown", "original", "/p", "/show", "type"),
                Arrays.asList(read.getId(), read.getBucketId(), read.getBucketDisplayName(),
                        read.getBucketOriginalName(), read.getPath(), read.getPathShow(),
                        read.getPathType()));
        assertEquals(7, read.getMediaCount());
        assertEquals(MediaBucket.MEDIA_IMAGE | MediaBucket.MEDIA_BUILDIN, read.getMediaType());
    }

    @Test
    public void countsAndTypeBits() {
        MediaBucket bucket = new MediaBucket();
        bucket.incMediaCount();
        bucket.decMediaCount();
        // This second decrement starts from 0 and must stay at 0. Subtracting 5 from 3 below must
        // likewise stop at 0 instead of going negative.
        bucket.decMediaCount();
        assertEquals(0, bucket.getMediaCount());
        bucket.addMediaCount(5);
        bucket.subMediaCount(2);
        assertEquals(3, bucket.getMediaCount());
        bucket.subMediaCount(5);
        assertEquals(0, bucket.getMediaCount());

        bucket.setMediaType(MediaBucket.MEDIA_IMAGE);
        // setMediaType ORs bits in instead of replacing them. unsetMediaType clears only the given
        // bits, so clearing MEDIA_AUDIO, which was never set, changes nothing.
        bucket.setMediaType(MediaBucket.MEDIA_VIDEO);
        assertEquals(MediaBucket.MEDIA_IMAGE | MediaBucket.MEDIA_VIDEO, bucket.getMediaType());
        bucket.unsetMediaType(MediaBucket.MEDIA_IMAGE | MediaBucket.MEDIA_AUDIO);
        assertEquals(MediaBucket.MEDIA_VIDEO, bucket.getMediaType());
    }
}
