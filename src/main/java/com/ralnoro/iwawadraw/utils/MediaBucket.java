package com.ralnoro.iwawadraw.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable description of one media directory: names, paths, file count, a media-type bit mask
 * and a map of per-kid status strings.
 */
public class MediaBucket implements Parcelable {

    /**
     * Bit flags meant to be combined with OR, e.g. MEDIA_IMAGE | MEDIA_VIDEO is 6.
     */
    public static final int MEDIA_AUDIO = 1 << 0;
    public static final int MEDIA_IMAGE = 1 << 1;
    public static final int MEDIA_VIDEO = 1 << 2;
    public static final int MEDIA_BUILDIN = 1 << 3;
    /**
      * id of MediaBucket instance.
      */
    private String mId;

    /**
      * Bucket id.
      */
    private String mBucketId;

    /**
      * Display name of directory.
      */
    private String mBucketDisplayName;

    /**
     * Original name of directory.
     */
    private String mBucketOriginalName;

    /**
      * Whole path of directory.
      */
    private String mPath;

    /**
     * Path used for show.
     */
    private String mPathShow;

    /**
      * Type of directory.
      */
    private String mPathType;

    /**
      * Count of media files in this directory.
      */
    private int mMediaCount;

    private int mMediaType;

    /**
     * Maps a kid id to a status string; it is not part of the parcel written below.
     */
    private HashMap<String, String> mAuthKids = new HashMap<String, String>();

    /**
      * Constructs a new {@code MediaBucket} instance.
      */
    public MediaBucket() {}

    /**
      * Constructs a new {@code MediaBucket} from a {@code Parcel}.
      *
      * @param in a {@code Parcel} instance
      */
    private MediaBucket(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: seven strings, then two
        // ints.
        mId = in.readString();
        mBucketId = in.readString();
        mBucketDisplayName = in.readString();
        mBucketOriginalName = in.readString();
        mPath = in.readString();
        mPathShow = in.readString();
        mPathType = in.readString();
        mMediaCount = in.readInt();
        mMediaType = in.readInt();
    }

    /**
     * Constructs a new {@code MediaBucket} instance.
     *
     * @param id id of this instance
     * @param bucketId bucket id of this directory
     * @param displayname display Name of this directory
     * @param originalname original name of this directory
     * @param path whole path of this directory
     * @param pathType type of directory
     * @param count the count of media files in this directory
     */
    public MediaBucket(String id, String bucketId, String displayname,
        String originalname, String path, String pathType, int count) {
        // This constructor leaves mPathShow null and mMediaType 0.
        mId = id;
        mBucketId = bucketId;
        mBucketDisplayName = displayname;
        mBucketOriginalName = originalname;
        mPath = path;
        mPathType = pathType;
        mMediaCount = count;
    }

    /**
     * Returns media resource file id.
     *
     * @return the id of resource file
     */
    public String getId() {
        return mId;
    }

    /**
     * Set file id.
     *
     * @param id id of resource
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * Returns media resource bucket id.
     *
     * @return bucket id String instance
     */
    public String getBucketId() {
        return mBucketId;
    }

    /**
     * Set bucket id.
     *
     * @param id id of bucket
     */
    public void setBucketId(String id) {
        mBucketId = id;
    }

    /**
     * Returns media resource file from bucket display name.
     *
     * @return display name of resource file
     */
    public String getBucketDisplayName() {
        return mBucketDisplayName;
    }

    /**
     * Set display name.
     *
     * @param bucketDisplayName display name of directory to store media resource
     */
    public void setBucketDisplayName(String bucketDisplayName) {
        mBucketDisplayName = bucketDisplayName;
    }

    /**
     * Returns original name of this resource.
     *
     * @return bucket Name String instance
     */
    public String getBucketOriginalName() {
        return mBucketOriginalName;
    }

    /**
     * Set original name of this resource.
     *
     * @param originalName original name of directory to store media resource
     */
    public void setBucketOriginalName(String originalName) {
        mBucketOriginalName = originalName;
    }

    /**
     * Returns whole path of resource.
     *
     * @return path String instance
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Set whole path of resource.
     *
     * @param path whole path of resource
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Returns the path used to show.
     */
    public String getPathShow() {
        return mPathShow;
    }

    /**
     * Set the path used to show.
     */
    public void setPathShow(String pathShow) {
        mPathShow = pathShow;
    }

    /**
     * Returns type of resource.
     *
     * @return path String instance
     */
    public String getPathType() {
        return mPathType;
    }

    /**
     * Set type of resource.
     *
     * @param pathType type of resource
     */
    public void setPathType(String pathType) {
        mPathType = pathType;
    }

    /**
    * Return the media count of this directory.
    *
    * @return count of directory the media resource file
    */
    public int getMediaCount() {
        return mMediaCount;
    }

    /**
     * Set the media count of this directory.
     *
     * @param count the count of media resource file in this directory
     */
    public void setMediaCount(int count) {
        mMediaCount = count;
    }

    /**
     * Increment the media count.
     */
    public void incMediaCount() {
        ++mMediaCount;
    }

    /**
     * Decrement the media count, not below zero.
     */
    public void decMediaCount() {
        if (mMediaCount > 0) {
            --mMediaCount;
        }
    }

    /**
     * Add value on media count.
     * @param count count of files for increment
     */
    public void addMediaCount(int count) {
        // No clamping here, so a negative count can bring the total below zero, unlike
        // subMediaCount.
        mMediaCount += count;
    }

    /**
     * Reduce value on media count.
     *
     * @param count count of files for decrement
     */
    public void subMediaCount(int count) {
        // Stops at zero, e.g. a count of 3 minus 5 becomes 0.
        mMediaCount -= count;
        if (mMediaCount < 0) {
            mMediaCount = 0;
        }
    }

    /**
     * Add use to show this bucket media type.
     */
    public void setMediaType(int type) {
        // Adds bits and keeps the ones already set, e.g. 2 then 4 gives 6.
        mMediaType |= type;
    }

    /**
     * Remove user to show this bucket media type.
     */
    public void unsetMediaType(int type) {
        // Clears only the given bits, e.g. 6 with 2 removed gives 4.
        mMediaType &= ~type;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Return the authorization status of this bucket by kid id.
     * @param kid the kid id
     * @return string of status
     */
    public String getAuthStatus(String kid) {
        // Returns null for a kid that has no entry.
        return mAuthKids.get(kid);
    }

    /**
     * Add or alter authorize status.
     * @param kid the Kid id
     * @param status the new status
     */
    public void addOrAlterAuthStatus(String kid, String status) {
        mAuthKids.put(kid, status);
    }

    /**
     * Set kid list for this bucket.
     * @param list Kid id list
     */
    public void setAuthKids(HashMap<String, String> list) {
        // The given map is kept by reference, so later changes through either reference are
        // shared.
        mAuthKids = list;
    }

    public HashMap<String, String> getAuthKids() {
        return mAuthKids;
    }

    /**
      * Describe the kinds of special objects contained in this Parcelable's
      * marshaled representation.
      *
      * @return a bitmask indicating the set of special object types marshaled by
      * the Parcelable
      * @see android.os.Parcelable#describeContents
      */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
      * Write the {@code MediaBucket} instance to a {@code Parcel} instance.
      *
      * @param dest the {@code Parcel} instance which to put into
      * @param flags Additional flags about how the object should be written.
      */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; changing one side alone
        // shifts every later field.
        dest.writeString(mId);
        dest.writeString(mBucketId);
        dest.writeString(mBucketDisplayName);
        dest.writeString(mBucketOriginalName);
        dest.writeString(mPath);
        dest.writeString(mPathShow);
        dest.writeString(mPathType);
        dest.writeInt(mMediaCount);
        dest.writeInt(mMediaType);
    }

    /**
      * Creates {@code MediaBucket} instances from a {@code Parcel}.
      */
    public static final Parcelable.Creator<MediaBucket> CREATOR =
        new Parcelable.Creator<MediaBucket>() {
        @Override
        public MediaBucket createFromParcel(Parcel in) {
            // Parcelable requires a public static CREATOR; it reaches the private Parcel
            // constructor.
            return new MediaBucket(in);
        }
        @Override
        public MediaBucket[] newArray(int size) {
            return new MediaBucket[size];
        }
    };

}
