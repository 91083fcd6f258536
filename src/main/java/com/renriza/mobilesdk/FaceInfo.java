package com.renriza.mobilesdk;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Face info object which has a face identity and a collection of images associated with the given face.
 * </p>
 *
 */
public class FaceInfo {
    /**
     * <p>
     * The underlying face identity information, which is associated with this property. These values must only be read
     * from this object.
     * </p>
     */
    FaceIdentity face;

    /**
     * <p>
     * The bitmap images associated with this face identity, by image ID
     * </p>
     */
    private final ConcurrentHashMap<String, Bitmap> imageInfo = new ConcurrentHashMap<>();

    /**
     * Constructor of a Face info, which can load the images of the face
     *
     * @param faceId  the face identity
     * @param session the session providing the faces service, may be null
     */
    FaceInfo(FaceIdentity faceId, Session session) {
        face = faceId;
        // With a null session, loadImage() can only return bitmaps already stored by setImage().
        facesService = null != session ? session.getFacesService() : null;
    }

    private FacesService facesService;

    /**
     * <p>
     * Get the face identity object associated with this FaceInfo.
     * </p>
     *
     * @return FaceIdentity object with the name and image ID info. This will be the underlying faceIdentity object in FaceInfo, so it is read only
     */
    public FaceIdentity getFace() {
        return face;
    }


    /**
     * <p>
     * Get the facial thumbnail image for this identity
     * </p>
     *
     * @param imageId that is uniquely identifies a thumbnail image for this face identity
     * @return Bitmap associated with this identity or null otherwise.
     */
    public Bitmap getImage(String imageId) {
        return imageInfo.get(imageId);
    }

    /**
     * <p>
     * Load the facial thumbnail image for this identity if needed.
     * </p>
     *
     * @param imageId    is an image ID of the underlying face identity.
     * @param completion called with the image for the specified image ID, or null
     */
    public void loadImage(String imageId, FacesService.ImageCompletion completion) {
        // The cache is checked first. The service is asked only for IDs that belong to this face,
        // and any other ID completes with null without a request.
        Bitmap bitmap = imageInfo.get(imageId);
        if (null != bitmap)
            completion.completed(bitmap);
        else if (null != facesService && face.hasImageId(imageId))
            facesService.image(imageId, this, completion);
        else
            completion.completed(null);
    }

    /**
     * Stores the image for the given image ID, or removes it if the image is null.
     *
     * @param image   the bitmap for the given image ID
     * @param imageId a unique key to identify the image
     */
    void setImage(Bitmap image, String imageId) {
        // ConcurrentHashMap rejects null values, so a null image removes the entry instead. A null
        // imageId throws either way.
        if (null != image)
            imageInfo.put(imageId, image);
        else
            imageInfo.remove(imageId);
    }

}
