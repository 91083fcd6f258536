package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The identity of a face: its id, label, images and notification settings.
 */

public class FaceIdentity {
    /**
     * A special identity ID for a face that has not been matched.
     */
    public static final String UNKNOWN_FACE_ID = "-1";

    /**
     * The id of a face identity, used as its key
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * A user assigned name for a face
     */
    @Expose
    @SerializedName("label")
    private String label;

    /**
     * The list of image IDs of this face identity.
     */
    @Expose
    @SerializedName("imageIds")
    private List<String> imageIds;

    /**
     * The primary Id of the face image (thumbnail) for the identified face, which in turn is used to
     * obtain the thumbnail image for this identity.
     */
    @Expose
    @SerializedName("primaryImageId")
    private String primaryImageId;

    /**
     * Leaves every field null. A later merge() on this instance throws, because id is null.
     */
    public FaceIdentity() {
    }

    /**
     * @param id the id of the face identity
     */
    public FaceIdentity(String id) {
        this.id = id;
    }

    /**
     * The unique id of the face identity.
     *
     * @return The uniquely assigned id
     */

    public String getId() {
        return id;
    }

    /**
     * The list of image IDs for the face images (thumbnails) of the identified face.
     *
     * @return The list of image IDs.
     */
    public List<String> getImageIds() {
        return imageIds;
    }

    /**
     * The label (name) assigned to the identity.
     */
    public String getLabel() {
        return label;
    }

    public NotificationSettings getNotification() {
        return notification;
    }

    /**
     * The Primary face image ID of image for the identified face, which in turn is used to
     * obtain the thumbnail image for this identity.
     *
     * @return The primary face (thumbnail) image ID.
     */

    public String getPrimaryImageId() {
        return primaryImageId;
    }

    /**
     * Is this identifiable by the given imageId.
     *
     * @param imageId an identifying image ID
     * @return true if the given imageId identifies this identifiable
     */
    boolean hasImageId(String imageId) {
        // imageId must not be null, or equals() throws. The primary ID is checked first, so an
        // identity with no imageIds list still matches it.
        if (imageId.equals(primaryImageId))
            return true;
        if (null == imageIds)
            return false;
        return imageIds.contains(imageId);
    }

    /**
     * Takes over the label, images and notification settings of the given identity if it has the same id.
     *
     * @param other is faceIdentity to merge
     */

    void merge(FaceIdentity other) {
        // this.id must not be null. A different id leaves this identity unchanged.
        if (!this.id.equals(other.id))
            return; // Only an identity with the same id can be merged.

        // The label and primary ID are overwritten even when the other's values are null.
        this.label = other.label;
        this.primaryImageId = other.primaryImageId;
        // The existing list is refilled in place, so references from getImageIds() see the new
        // IDs. When this identity has no list, it shares the other's list object.
        if (null != imageIds) {
            if (null != other.imageIds) {
                imageIds.clear();
                imageIds.addAll(other.imageIds);
            } else
                imageIds = null;
        } else
            imageIds = other.imageIds;
        // Existing settings are merged in place. A null on the other side drops them, and
        // otherwise the other's object is adopted.
        if (null != this.notification) {
            if (null != other.notification)
                this.notification.merge(other.notification);
            else
                this.notification = null;
        } else
            this.notification = other.notification;
    }
    /**
     * <p>
     * The notification settings of this face identity
     * </p>
     */
    @Expose
    @SerializedName("notification")
    private NotificationSettings notification;

    /**
     * Package-private so that outside code cannot change the key that merge() compares.
     */
    void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNotification(NotificationSettings notification) {
        this.notification = notification;
    }

    public void setPrimaryImageId(String primaryImageId) {
        this.primaryImageId = primaryImageId;
    }
}
