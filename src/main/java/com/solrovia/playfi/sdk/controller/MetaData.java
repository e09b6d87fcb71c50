package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

import java.io.Serializable;

/*
 * Holds meta data about a piece of content
 */
public class MetaData implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8782786765674241251L;

    /**
     * Starts as a single space rather than null, so getFileFormat returns a string unless a caller
     * passes null to setFileFormat despite the annotation.
     */
    @NonNull
    private String mFileFormat = " ";
    /**
     * Bit rate, sample rate and bit depth stay -1 until their deprecated setters assign a value.
     */
    private int mBitRate = -1;
    private int mSampleRate = -1;
    private int mBitDepth = -1;
    /**
     * Only the genre and album constructors derive this from the song URI. It stays null after the
     * other constructors and is not refreshed by setSongURI.
     */
    private String mFolderURIString;

    private String mGenreNameString;
    private String mGenreIdString;
    private String mArtistNameString;
    private String mArtistIdString;
    private String mAlbumNameString;
    private String mAlbumIdString;
    private String mSongAlbumArtURIString;
    private String mSongNameString;
    private String mSongURIString;
    /**
     * Audio ID, track count, track ID and play order stay 0 when a constructor leaves them unset.
     */
    private long mAudioId;
    private int mNumberOfTracks;
    private long mTrackId;
    private int mPlayOrder;

    private String mStationNameString;
    private String mStationIdString;
    private String mUserNameString;
    private String mExtraString;
    private String mContentTypeString;

    /*
     * Constructor.
     */
    public MetaData() {
    }

    /*
     * Constructor.
     *
     * @param songURIString         The URI of the song.
     * @param songNameString        The song name.
     * @param artistNameString      The artist name.
     * @param albumNameString       The album name.
     * @param songAlbumArtURIString The album art URI.
     */
    public MetaData(String songURIString, String songNameString, String artistNameString, String albumNameString,
                    String songAlbumArtURIString) {
        // The nulls resolve to the nine-argument station constructor. Station, user and extra stay
        // null, no folder URI is derived and the track count stays 0.
        this(songURIString, null, null, null, songNameString, artistNameString, albumNameString,
                songAlbumArtURIString, null);
    }

    /*
     * Constructor.
     *
     * @param genreNameString       The genre name.
     * @param genreIdString         The genre internal ID.
     * @param artistNameString      The artist name.
     * @param artistIdString        The artist internal ID.
     * @param albumNameString       The album name.
     * @param albumIdString         The album internal ID.
     * @param songAlbumArtURIString The album art URI.
     * @param audioId               The song's ID.
     * @param songNameString        The name of the song.
     * @param songURIString         The URI of the song.
     */
    public MetaData(String genreNameString, String genreIdString, String artistNameString, String artistIdString,
                    String albumNameString, String albumIdString, String songAlbumArtURIString, long audioId,
                    String songNameString, String songURIString) {
        this();

        mGenreNameString = genreNameString;
        mGenreIdString = genreIdString;
        mArtistNameString = artistNameString;
        mArtistIdString = artistIdString;
        mAlbumNameString = albumNameString;
        mAlbumIdString = albumIdString;
        mSongAlbumArtURIString = songAlbumArtURIString;
        mSongNameString = songNameString;
        mSongURIString = songURIString;
        mAudioId = audioId;
        // This form describes a single song, so the count is fixed at one.
        mNumberOfTracks = 1;
        // Must run after mSongURIString is assigned, because it derives the folder from that
        // field.
        setTheFolderURI();
    }

    /*
     * Constructor.
     *
     * @param genreNameString       The genre name.
     * @param genreIdString         The genre internal ID.
     * @param artistNameString      The artist name.
     * @param artistIdString        The artist internal ID.
     * @param albumNameString       The album name.
     * @param albumIdString         The album internal ID.
     * @param songAlbumArtURIString The album art URI.
     * @param audioId               The song's ID.
     * @param songNameString        The name of the song.
     * @param songURIString         The URI of the song.
     * @param numberOfTracks        The number of tracks.
     */
    public MetaData(String genreNameString, String genreIdString, String artistNameString, String artistIdString,
                    String albumNameString, String albumIdString, String songAlbumArtURIString, long audioId,
                    String songNameString, String songURIString, int numberOfTracks) {
        this();

        mGenreNameString = genreNameString;
        mGenreIdString = genreIdString;
        mArtistNameString = artistNameString;
        mArtistIdString = artistIdString;
        mAlbumNameString = albumNameString;
        mAlbumIdString = albumIdString;
        mSongAlbumArtURIString = songAlbumArtURIString;
        mSongNameString = songNameString;
        mSongURIString = songURIString;
        mAudioId = audioId;
        // Taken as given with no range check. Zero or negative values are kept.
        mNumberOfTracks = numberOfTracks;
        setTheFolderURI();
    }

    /*
     * Constructor.
     *
     * @param genreNameString       The genre name.
     * @param genreIdString         The genre internal ID.
     * @param artistNameString      The artist name.
     * @param artistIdString        The artist internal ID.
     * @param albumNameString       The album name.
     * @param albumIdString         The album internal ID.
     * @param songAlbumArtURIString The album art URI.
     * @param audioId               The song's ID.
     * @param songNameString        The name of the song.
     * @param songURIString         The URI of the song.
     * @param trackId               The track's id.
     * @param playOrder             The track's play order position.
     */
    public MetaData(String genreNameString, String genreIdString, String artistNameString, String artistIdString,
                    String albumNameString, String albumIdString, String songAlbumArtURIString, long audioId,
                    String songNameString, String songURIString, long trackId, int playOrder) {
        this();

        mGenreNameString = genreNameString;
        mGenreIdString = genreIdString;
        mArtistNameString = artistNameString;
        mArtistIdString = artistIdString;
        mAlbumNameString = albumNameString;
        mAlbumIdString = albumIdString;
        mSongAlbumArtURIString = songAlbumArtURIString;
        mSongNameString = songNameString;
        mSongURIString = songURIString;
        mAudioId = audioId;
        mNumberOfTracks = 1;
        // The folder URI depends only on the song URI. Its position relative to the track fields
        // makes no difference.
        setTheFolderURI();

        // Only this constructor sets the track ID and play order. Every other constructor leaves
        // both at 0, and setTrackId can change the ID later.
        mTrackId = trackId;
        mPlayOrder = playOrder;
    }

    /*
     * Constructor for station metadata.
     */
    public MetaData(String songURIString, String stationNameString, String stationIdString, String userNameString,
                    String songNameString, String artistNameString,
                    String albumNameString, String songAlbumArtURIString) {
        // Extra is left null. Otherwise this behaves the same as the nine-argument form.
        this(songURIString, stationNameString, stationIdString, userNameString, songNameString, artistNameString,
                albumNameString, songAlbumArtURIString, null);
    }

    /*
     * Constructor for station metadata.
     */
    public MetaData(String songURIString, String stationNameString, String stationIdString,
                    String userNameString, String songNameString, String artistNameString,
                    String albumNameString, String songAlbumArtURIString, String extraString) {
        // Station constructors derive no folder URI and leave the track count at 0.
        this();

        mSongURIString = songURIString;
        mStationNameString = stationNameString;
        mStationIdString = stationIdString;
        mUserNameString = userNameString;
        mSongNameString = songNameString;
        mArtistNameString = artistNameString;
        mAlbumNameString = albumNameString;
        mSongAlbumArtURIString = songAlbumArtURIString;
        mExtraString = extraString;
    }

    /*
     * Constructor for station metadata with a content type.
     */
    public MetaData(String songURIString, String stationNameString, String stationIdString,
                    String userNameString, String songNameString, String artistNameString,
                    String contentTypeString, String albumNameString, String songAlbumArtURIString, String extraString) {
        // Here the content type comes before the album name, unlike the nine-argument form.
        // Strings passed in the nine-argument order compile but land in the wrong fields.
        this(songURIString, stationNameString, stationIdString, userNameString, songNameString, artistNameString,
                albumNameString, songAlbumArtURIString, extraString);

        // Assigned after delegation because the delegated constructor has no content type
        // parameter.
        mContentTypeString = contentTypeString;
    }

    // Sets the folderURIString based on the songURIString
    private void setTheFolderURI() {
        // A null song URI leaves the folder URI null.
        if (mSongURIString != null) {
            try {
                // Keeps everything before the last slash. For example, "a/b/song.mp3" gives "a/b",
                // and "/song.mp3" gives "". With no slash, lastIndexOf returns -1, substring
                // throws, and the folder URI stays null.
                mFolderURIString = mSongURIString.substring(0, mSongURIString.lastIndexOf('/'));
            } catch (StringIndexOutOfBoundsException e) {
                // If bad URI String passed in, the folder URI String will
                // be null.
            }
        }
    }

    /*
     * Builds a description of each field; the result is not used.
     */
    public void dump() {
        String resultString = "";

        resultString = "genreName=" + mGenreNameString;
        resultString = "mGenreIdString=" + mGenreIdString;
        resultString = "mArtistNameString=" + mArtistNameString;
        resultString = "mArtistIdString=" + mArtistIdString;
        resultString = "mAlbumNameString=" + mAlbumNameString;
        resultString = "mAlbumIdString=" + mAlbumIdString;
        resultString = "mSongAlbumArtURIString=" + mSongAlbumArtURIString;
        resultString = "mSongNameString=" + mSongNameString;
        resultString = "mSongURIString=" + mSongURIString;

    }

    /*
     * Returns the URI of the artwork.
     *
     * @return The URI of the artwork.
     */
    public String getAlbumArtURI() {
        return mSongAlbumArtURIString;
    }

    /*
     * Returns the ID of the album.
     *
     * @return The ID of the album.
     */
    public String getAlbumId() {
        return mAlbumIdString;
    }

    /*
     * Returns the name of the album.
     *
     * @return The name of the album.
     */
    public String getAlbumName() {
        return mAlbumNameString;
    }

    /*
     * Returns the ID of the artist.
     *
     * @return The ID of the artist.
     */
    public String getArtistId() {
        return mArtistIdString;
    }

    /*
     * Returns the name of the artist.
     *
     * @return The name of the artist.
     */
    public String getArtistName() {
        return mArtistNameString;
    }

    /*
     * Returns the metadata audio ID.
     *
     * @return The audio ID.
     */
    public long getAudioId() {
        return mAudioId;
    }

    /*
     * Returns the bit depth of the content.
     *
     * @return The bit depth of the content.
     */
    @Deprecated
    public int getBitDepth() {
        return mBitDepth;
    }

    /*
     * Returns the bit rate of the content.
     *
     * @return The bit rate of the content.
     */
    @Deprecated
    public int getBitRate() {
        return mBitRate;
    }

    /*
     * Returns type of the content.
     *
     * @return The type of the content.
     */
    public String getContentType() {
        return mContentTypeString;
    }

    /*
     * Returns the extra metadata string.
     * Please provide a format for the extra string if you intend to use it to provide any information.
     *
     * @return The extra metadata string.
     */
    public String getExtra() {
        return mExtraString;
    }

    /**
     * Returns the file format of the content.
     */
    @Deprecated
    public String getFileFormat() {
        return mFileFormat;
    }

    /*
     * Returns the URI of the folder.
     *
     * @return The URI of the folder.
     */
    public String getFolderURI() {
        return mFolderURIString;
    }

    /*
     * Returns the ID of the genre.
     *
     * @return The ID of the genre.
     */
    public String getGenreId() {
        return mGenreIdString;
    }

    /*
     * Returns the name of the genre.
     *
     * @return The name of the genre.
     */
    public String getGenreName() {
        return mGenreNameString;
    }

    /*
     * Returns the number of tracks.
     *
     * @return The number of tracks.
     */
    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    /**
     * Returns the metadata track's play order position
     *
     * @return The play order position.
     */
    public int getPlayOrder() {
        return mPlayOrder;
    }

    /**
     * Returns the sample rate of the content.
     */
    @Deprecated
    public int getSampleRate() {
        return mSampleRate;
    }

    /*
     * Returns the name of the song.
     *
     * @return The name of the song.
     */
    public String getSongName() {
        return mSongNameString;
    }

    /*
     * Returns the URI of the song.
     *
     * @return The URI of the song.
     */
    public String getSongURI() {
        return mSongURIString;
    }

    /*
     * Returns the ID of the station.
     * @return The ID of the station.
     */
    public String getStationId() {
        return mStationIdString;
    }

    /*
     * Returns the name of the station.
     *
     * @return The name of the station.
     */
    public String getStationName() {
        return mStationNameString;
    }

    /*
     * Returns the track id of the track this metadata represents.
     *
     * @return The track ID.
     */
    public long getTrackId() {
        return mTrackId;
    }

    /*
     * Returns the name of the user.
     *
     * @return The name of the user.
     */
    public String getUserName() {
        return mUserNameString;
    }

    /*
     * Sets the album art URI for the metadata.
     *
     * @param AlbumArtURI The album art URI.
     */
    public void setAlbumArtURI(String AlbumArtURI) {
        mSongAlbumArtURIString = AlbumArtURI;
    }

    /*
     * Sets the album ID for the metadata.
     *
     * @param albumId The album ID.
     */
    public void setAlbumId(String albumId) {
        mAlbumIdString = albumId;
    }

    /**
     * Sets the bit depth of the content.
     */
    @Deprecated
    public void setBitDepth(int bitDepth) {
        mBitDepth = bitDepth;
    }

    /**
     * Sets the bit rate of the content.
     */
    @Deprecated
    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    /**
     * Sets the file format of content.
     *
     * @param fileFormat The file format type, ex. "M4A"
     */
    @Deprecated
    public void setFileFormat(@NonNull String fileFormat) {
        // Stores whatever it is given. Nothing here checks the non-null annotation at run time.
        mFileFormat = fileFormat;
    }

    /*
     * Sets the Genre ID for the metadata.
     */
    @Deprecated
    public void setGenreId(String genreId) {
        mGenreIdString = genreId;
    }

    /**
     * Sets the sample rate of content.
     */
    @Deprecated
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    /*
     * Sets the URI for the metadata.
     *
     * @param songURIString The song URI.
     */
    public void setSongURI(String songURIString) {
        // The folder URI is not recomputed, so getFolderURI still reflects the URI given at
        // construction.
        mSongURIString = songURIString;
    }

    /**
     * Set this MetaData object's track id.
     *
     * @param trackId - id
     */
    void setTrackId(long trackId) {
        // Package-private, so only classes in this package can change the track ID after
        // construction.
        mTrackId = trackId;
    }

    @Override
    public String toString() {
        // getClass().getName() reports the runtime class, so subclasses show their own name.
        // Station, user and ID fields are left out.
        return this.getClass().getName() + ", Song: " + mSongNameString + ", Artist: " + mArtistNameString + ", " +
                "Album: " + mAlbumNameString + ", Song URI: " + mSongURIString;
    }
}
