package com.renriza.mobilesdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs face-related REST API calls. Get the shared instance using {@code getInstance()}.
 */
public class FacesManager extends RequestTracker {

  /**
   * Each listener pairs a failure callback, carrying the HTTP status and parsed error body, with a
   * success callback.
   */
  public interface OnDeleteFaceIdentityListener extends RestApiResponseListener {
    void onDeleteFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onDeleteFaceIdentitySucceeded();
  }

  public interface OnDeleteFaceIdentityImageListener extends RestApiResponseListener {
    void onDeleteFaceIdentityImageFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onDeleteFaceIdentityImageSucceeded();
  }

  public interface OnPostFaceIdentityImageListener extends RestApiResponseListener {
    void onPostFaceIdentityImageFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onPostFaceIdentityImageSucceeded(String imageId);
  }

  public interface OnPostFaceIdentityListener extends RestApiResponseListener {
    void onPostFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onPostFaceIdentitySucceeded(FaceIdentity identity);
  }

  public interface OnRetrieveFaceIdentitiesListener extends RestApiResponseListener {
    void onRetrieveFaceIdentitiesFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> faceIdentityList);
  }

  public interface OnRetrieveFaceIdentityImageListener extends RestApiResponseListener {
    void onRetrieveFaceIdentityImageFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onRetrieveFaceIdentityImageSucceeded(byte[] image);
  }

  public interface OnRetrieveFaceIdentityListener extends RestApiResponseListener {
    void onRetrieveFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onRetrieveFaceIdentitySucceeded(FaceIdentity faceIdentity);
  }

  public interface OnUpdateFaceIdentityListener extends RestApiResponseListener {
    void onUpdateFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse);

    void onUpdateFaceIdentitySucceeded();
  }

  /**
   * The shared instance returned by getInstance(), created when the class is initialized.
   */
  private static final FacesManager facesManager = new FacesManager();

  /**
   * Every REST call is delegated to this object. Each call first gets a freshly generated request
   * key.
   */
  private Faces mFacesRestApi = new Faces();

  /**
   * Creates an empty .jpg under the app's external pictures directory, using fileName as the
   * prefix. Returns null when context is null or creation throws IOException. If the pictures
   * directory is null, File.createTempFile falls back to the default temp directory.
   */
  private File createNewJpgFile(Context context, String fileName) {
    File storageDir;
    if (context == null) {
      return null;
    }
    storageDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
    File image = null;
    try {
      // createTempFile needs a prefix of at least three characters. It inserts a random part
      // before ".jpg", so two calls with the same prefix still get distinct files.
      image = File.createTempFile(
        fileName,  /* prefix */
        ".jpg",         /* suffix */
        storageDir      /* directory */
      );
    } catch (IOException e) {
      e.printStackTrace();
    }
    return image;
  }

  public static FacesManager getInstance() {
    return FacesManager.facesManager;
  }

  /**
   * Deletes a FaceIdentity.
   *
   * @param faceIdentityId the ID of a FaceIdentity
   * @param listener       listener notified of the result
   */
  public void deleteFaceIdentity(String faceIdentityId, final OnDeleteFaceIdentityListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.deleteFaceIdentity(requestKey, faceIdentityId, listener);
  }

  /**
   * Deletes an image of a FaceIdentity.
   *
   * @param faceIdentityId FaceIdentity ID
   * @param faceImageId    FaceIdentity image ID
   * @param listener       listener notified of the result
   */
  public void deleteFaceIdentityImage(String faceIdentityId, String faceImageId, final OnDeleteFaceIdentityImageListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.deleteFaceIdentityImage(requestKey, faceIdentityId, faceImageId, listener);
  }

  /**
   * Saves the bitmap to a temporary JPEG file and posts a new FaceIdentity together with that file.
   * On success the posted identity is retrieved by its ID and passed to the listener's
   * {@code onPostFaceIdentitySucceeded()} method.
   *
   * @param context                   context used to find the pictures directory for the temporary file
   * @param identityName              the value sent for the new face identity
   * @param immediatelyEnableTraining whether training is enabled for the new face identity right away
   * @param faceImage                 bitmap of the image to upload with this faceIdentity
   * @param listener                  listener notified of the result; may be null
   */
  public void postFaceIdentity(Context context, String identityName, boolean immediatelyEnableTraining, Bitmap faceImage, final OnPostFaceIdentityListener listener) {
    // The current time in milliseconds becomes the file prefix, e.g. "1700000000000", which is 13
    // characters long.
    File uploadFile = this.obtainUploadJpgFile(context, String.valueOf(System.currentTimeMillis()), faceImage);
    // Status 0 marks an error made on the device; no HTTP request was sent.
    if (uploadFile == null) {
      ErrorResponse er = new ErrorResponse();
      List<Error> errorList = new ArrayList<>();
      Error error = new Error();
      error.setDescription("failed to make temp file for image");
      errorList.add(error);
      er.setErrors(errorList);
      if (listener != null) {
        listener.onPostFaceIdentityFailed(0, er);
      }
      return;
    }

    String requestKey = RequestTracker.generateKey();
    // On success this wrapper does not forward the response body. It issues a second request that
    // retrieves the identity by its ID.
    mFacesRestApi.postMultipartFaceIdentity(requestKey, identityName, immediatelyEnableTraining, uploadFile, new OnPostFaceIdentityListener() {
      @Override
      public void onPostFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse) {
        if (listener != null) {
          listener.onPostFaceIdentityFailed(httpStatusCode, errorResponse);
        }
      }

      @Override
      public void onPostFaceIdentitySucceeded(FaceIdentity faceIdentity) {
        // A missing or empty ID is reported as a failure with status 0. No retrieve request is
        // made.
        String id = faceIdentity.getId();
        if ((id == null) || id.isEmpty()) {
          if (listener != null) {
            Error error = new Error();
            error.setCode("invalid ID");
            error.setField("face.id");
            error.setDescription("Invalid id for face");
            List<Error> errorList = new ArrayList<>();
            errorList.add(error);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrors(errorList);
            listener.onPostFaceIdentityFailed(0, errorResponse);
          }
          // The response carries no valid face ID
          return;
        }
        // Retrieve the posted identity and pass that to the listener
        FacesManager.this.retrieveFaceIdentity(id, new OnRetrieveFaceIdentityListener() {
          // If the retrieve fails, the caller gets onPostFaceIdentityFailed even though the POST
          // itself succeeded.
          public void onRetrieveFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse) {
            if (listener != null) {
              listener.onPostFaceIdentityFailed(httpStatusCode, errorResponse);
            }
          }

          public void onRetrieveFaceIdentitySucceeded(FaceIdentity faceIdentity) {
            if (listener != null) {
              listener.onPostFaceIdentitySucceeded(faceIdentity);
            }
          }
        });
      }
    });
  }

  /**
   * Posts a new FaceIdentity. On success the posted identity is retrieved by its ID and passed to
   * the listener's {@code onPostFaceIdentitySucceeded()} method.
   *
   * @param identityName   the value sent for the new face identity
   * @param trainingEnable whether training is enabled for the new face identity
   * @param listener       listener notified of the result; may be null
   */
  public void postFaceIdentity(String identityName, boolean trainingEnable, final OnPostFaceIdentityListener listener) {
    String requestKey = RequestTracker.generateKey();
    // Same two-step flow as the image overload: POST, then retrieve by ID. Both failure paths are
    // reported through onPostFaceIdentityFailed.
    mFacesRestApi.postFaceIdentity(requestKey, identityName, trainingEnable, new OnPostFaceIdentityListener() {
      @Override
      public void onPostFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse) {
        if (listener != null) {
          listener.onPostFaceIdentityFailed(httpStatusCode, errorResponse);
        }
      }

      @Override
      public void onPostFaceIdentitySucceeded(FaceIdentity faceIdentity) {
        String id = faceIdentity.getId();
        if ((id == null) || id.isEmpty()) {
          if (listener != null) {
            Error error = new Error();
            error.setCode("invalid ID");
            error.setField("face.id");
            error.setDescription("Invalid id for face");
            List<Error> errorList = new ArrayList<>();
            errorList.add(error);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrors(errorList);
            listener.onPostFaceIdentityFailed(0, errorResponse);
          }
          // The response carries no valid face ID
          return;
        }
        // Retrieve the posted identity and pass that to the listener
        FacesManager.this.retrieveFaceIdentity(id, new OnRetrieveFaceIdentityListener() {
          public void onRetrieveFaceIdentityFailed(int httpStatusCode, ErrorResponse errorResponse) {
            if (listener != null) {
              listener.onPostFaceIdentityFailed(httpStatusCode, errorResponse);
            }
          }

          public void onRetrieveFaceIdentitySucceeded(FaceIdentity faceIdentity) {
            if (listener != null) {
              listener.onPostFaceIdentitySucceeded(faceIdentity);
            }
          }
        });
      }
    });
  }

  /**
   * Saves the bitmap to a temporary JPEG file and uploads it as an image of an existing FaceIdentity.
   *
   * @param context    context used to find the pictures directory for the temporary file
   * @param identityId the ID of the FaceIdentity
   * @param faceImage  bitmap of the face image to upload
   * @param listener   listener notified of the result
   */
  public void postFaceIdentityImage(Context context, String identityId, Bitmap faceImage, OnPostFaceIdentityImageListener listener) {
    // Unlike postFaceIdentity, the listener here is passed on unwrapped and is called without a
    // null check.
    File uploadFile = this.obtainUploadJpgFile(context, String.valueOf(System.currentTimeMillis()), faceImage);
    if (uploadFile == null) {
      ErrorResponse er = new ErrorResponse();
      List<Error> errorList = new ArrayList<>();
      Error error = new Error();
      error.setDescription("failed to make temp file for image");
      errorList.add(error);
      er.setErrors(errorList);
      listener.onPostFaceIdentityImageFailed(0, er);
      return;
    }

    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.postFaceIdentityImage(requestKey, identityId, uploadFile, listener);
  }

  /**
   * Retrieves the list of FaceIdentity objects.
   *
   * @param listener listener notified of the result
   */
  public void retrieveFaceIdentities(OnRetrieveFaceIdentitiesListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.retrieveFaceIdentities(requestKey, listener);
  }

  /**
   * Retrieves one FaceIdentity by its ID.
   *
   * @param faceIdentityId the ID of the FaceIdentity
   * @param listener       listener notified of the result
   */
  public void retrieveFaceIdentity(String faceIdentityId, OnRetrieveFaceIdentityListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.retrieveFaceIdentity(requestKey, faceIdentityId, listener);
  }

  /**
   * Retrieves an image of a FaceIdentity.
   *
   * @param faceIdentityId the ID of the FaceIdentity
   * @param imageId        id of the image that you want to retrieve
   * @param listener       listener notified of the result
   */
  public void retrieveFaceIdentityImage(String faceIdentityId, String imageId, OnRetrieveFaceIdentityImageListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.retrieveFaceIdentityImage(requestKey, faceIdentityId, imageId, listener);
  }

  /**
   * Updates a FaceIdentity.
   *
   * @param faceIdentity the faceIdentity containing the changes
   * @param listener     listener notified of the result
   */
  public void updateFaceIdentity(FaceIdentity faceIdentity, final OnUpdateFaceIdentityListener listener) {
    String requestKey = RequestTracker.generateKey();
    mFacesRestApi.updateFaceIdentity(requestKey, faceIdentity, listener);
  }

  /**
   * Compresses the bitmap into a new temp file and returns that file. Returns null when the file
   * cannot be created or the bitmap cannot be written to it, including when the bitmap is null.
   */
  private File obtainUploadJpgFile(Context context, String fileName, Bitmap b) {
    // Write the bitmap contents to a temporary file
    File uploadFile = this.createNewJpgFile(context, fileName);
    if (uploadFile == null) {
      return null;
    }
    FileOutputStream uploadFileStream = null;
    try {
      uploadFileStream = new FileOutputStream(uploadFile);
      // Quality 50 on the 0–100 JPEG scale.
      if (!b.compress(Bitmap.CompressFormat.JPEG, 50, uploadFileStream)) {
        throw new IOException("bitmap compress failed");
      }
    } catch (Exception e) {
      e.printStackTrace();
      uploadFile.delete();
      return null;
    } finally {
      // Closed in finally so the descriptor is released even when compress throws.
      if (uploadFileStream != null) {
        try {
          uploadFileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return uploadFile;
  }
}
