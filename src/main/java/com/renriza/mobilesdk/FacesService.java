/*
 * Keeps a local cache of FaceInfo entries in step with server calls made through the session's
 * FacesManager, and mirrors that cache into an observable list on the main thread. Public methods
 * check their input, look the id up with faceInfoWithId, and either answer from the cache or call
 * the manager; success listeners pass returned identities to addIdentity, which merges by id, and
 * attach bitmaps with FaceInfo.setImage. Cache changes are followed by refreshObservableList,
 * which posts a full copy of items to the main looper. Failures reach the caller as an
 * ErrorResponse holding one Error description. hasRetrievedFaces marks a completed full-list
 * fetch, and clearItems resets it together with the cache.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Instances are built only inside this package, since the constructor is package-private, and each
 * one is tied to the Session it receives.
 */
public class FacesService {

    /**
     * Receives a bitmap, or null on every failure path of image and loadImage, so a null image
     * carries no error detail.
     */
    public interface ImageCompletion {
        void completed(Bitmap image);
    }

    /**
     * Both arguments can be null together, when the server accepts an upload but returns an empty
     * id; add can also pass a non-null id together with an error, when the re-fetched identity
     * does not list that id.
     */
    public interface ImageIdCompletion {
        void completed(String imageId, ErrorResponse error);
    }

    /**
     * A null error means success, but removeFaceInfo also passes null when the id is not cached
     * and no request was sent.
     */
    public interface CompletionHandler {
        void completed(ErrorResponse error);
    }

    /**
     * Both arguments can be null together, when the server reports success but returns no identity
     * or one without an id.
     */
    public interface FaceInfoCompletion {
        void completed(FaceInfo info, ErrorResponse error);
    }

    /**
     * On success the list passed in is the service's own synchronized items list, not a copy, so a
     * caller that iterates it should hold its lock.
     */
    public interface FaceInfoListCompletion {
        void completed(List<FaceInfo> items, ErrorResponse error);
    }

    /**
     * Checked for null before each server call; add, remove and update copy it to a local first,
     * so the null check and the later calls use the same reference.
     */
    private Session session;

    /**
     * The synchronized wrapper makes single calls such as add, remove or isEmpty atomic, but
     * iteration and streams must hold the list's own lock, which is why the loops below use
     * synchronized (items).
     */
    private final List<FaceInfo> items = Collections.synchronizedList(new ArrayList<>());

    /**
     * Becomes true only when retrieveFaceIdentities succeeds; while it is true, loadFaceInfoList
     * answers from the cache and sends no request until clearItems sets it back to false.
     */
    private boolean hasRetrievedFaces = false;

    /**
     * The session may be null; every method that needs it checks for that and reports "session is
     * null" instead of throwing.
     */
    FacesService(Session session) {
        this.session = session;
    }

    /***
     * Observable list of facial identities, refreshed on the main thread
     */
    ObservableArrayList<FaceInfo> observableFaceInfoList = new ObservableArrayList<>();

    /**
     * This function uploads a face identity image to the server. If the operation is successful,
     * we cache the image id inside the face information object
     * @param context
     * @param faceId
     * @param image
     * @param completion
     */
    private void add(Context context, String faceId, Bitmap image, @Nullable ImageIdCompletion completion) {
        // Copied to a local so the null check and the manager used in the callbacks refer to the
        // same session.
        Session session = this.session;
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }
        FacesManager facesManager = session.getFacesManager();
        // Works in two steps: upload the bitmap, then re-fetch the identity and cache the image
        // only if the server lists the new image id.
        facesManager.postFaceIdentityImage(context, faceId, image, new FacesManager.OnPostFaceIdentityImageListener() {
            @Override
            public void onPostFaceIdentityImageFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(null, error);
                }
            }

            @Override
            public void onPostFaceIdentityImageSucceeded(String imageId) {
                // An empty or null id from the server completes with both arguments null: no error
                // is reported, but there is no id to cache the image under.
                if (imageId == null || imageId.isEmpty()) {
                    if (completion != null) {
                        completion.completed(null, null);
                    }
                    return;
                }
                facesManager.retrieveFaceIdentity(faceId, new FacesManager.OnRetrieveFaceIdentityListener() {
                    @Override
                    public void onRetrieveFaceIdentityFailed(int code, ErrorResponse error) {
                        if (completion != null) {
                            completion.completed(null, error);
                        }
                    }

                    @Override
                    public void onRetrieveFaceIdentitySucceeded(FaceIdentity responseIdentity) {
                        // A missing identity or id, or an identity for which hasImageId(imageId)
                        // returns false, is reported as "imageId is invalid", while the id is
                        // still passed along so the caller sees what the server returned.
                        if (responseIdentity == null || responseIdentity.getId() == null
                        || !responseIdentity.hasImageId(imageId)) {
                            if (completion != null) {
                                ErrorResponse error = new ErrorResponse();
                                List<Error> errors = new ArrayList<>();
                                Error err = new Error();
                                err.setDescription("imageId is invalid");
                                errors.add(err);
                                error.setErrors(errors);
                                completion.completed(imageId, error);
                            }
                        } else {
                            // cache the image, so it can be displayed later on
                            addIdentity(responseIdentity);
                            // Looked up again after addIdentity, because it either merged into an
                            // existing entry or appended a new one; the uploaded bitmap is then
                            // stored under imageId, so showing it later needs no download.
                            FaceInfo faceInfo = faceInfoWithId(responseIdentity.getId());
                            if (faceInfo != null) {
                                faceInfo.setImage(image, imageId);
                                refreshObservableList();
                            }
                            if (completion != null) {
                                completion.completed(imageId, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /***
     * This function tries to add a facial identity to the local cache. If an identity with same id
     * already exists, then it merges the identity object with the cached one.
     * @param identity
     */
    private void addIdentity(FaceIdentity identity) {
        // With an empty cache nothing can match, so the identity is appended and the scan is
        // skipped; this check runs before the lock is taken.
        if (items.isEmpty()) {
            FaceInfo faceInfo = new FaceInfo(identity, session);
            items.add(faceInfo);
            refreshObservableList();
            return;
        }

        // Tracks whether the first entry with this id has already received the merge, so later
        // entries with the same id count as duplicates.
        boolean isIdFound = false;
        synchronized (items) {

            // The index moves forward only when nothing was removed, so removing an entry does not
            // skip the one behind it. Example: for [A1, B, A2] and identity A, index 0 merges into
            // A1, index 1 skips B, index 2 removes A2 and stays at 2, and the loop ends because
            // the size is now 2.
            for (int index = 0; index < items.size(); ) {
                FaceInfo faceInfo = items.get(index);
                boolean shouldIterate = true;
                String faceInfoId = faceInfo.getFace().getId();
                // Entries with a null id never match, and they stay in the cache.
                if (faceInfoId != null && faceInfoId.equals(identity.getId())) {
                    if (isIdFound) {
                        // just remove, if the server have more than 1 facial identity with same id
                        items.remove(index);
                        shouldIterate = false;
                    } else {
                        // The existing FaceInfo object stays in the list, and the new data is
                        // merged into its FaceIdentity rather than replacing the entry.
                        faceInfo.getFace().merge(identity);
                        isIdFound = true;
                        shouldIterate = true;
                    }
                }
                if (shouldIterate) {
                    index += 1;
                }
            }
        }
        // No cached entry had this id, so a new FaceInfo is appended; a single add on the
        // synchronized wrapper needs no explicit lock.
        if (!isIdFound) {
            FaceInfo faceInfo = new FaceInfo(identity, session);
            items.add(faceInfo);
        }

        refreshObservableList();
    }

    /***
     * This function tries to add a list of facial identities to the cache.
     * @param identities
     */
    private void addIdentities(List<FaceIdentity> identities) {
        // Skips null entries and entries whose id is null, empty or the literal "-1"; every other
        // entry goes through addIdentity, which posts one refresh per entry.
        for (FaceIdentity face: identities) {
            if (face == null) {
                continue;
            }
            String id = face.getId();
            if (id != null && !id.isEmpty() && !id.equals("-1")) {
                addIdentity(face);
            }
        }
    }

    /***
     * Notify observers about data changes
     */
    private void refreshObservableList() {
        // Observers are updated on the main thread. The copy of items is taken when the runnable
        // runs, not when it is posted, so several quick calls each copy the list as it stands at
        // that moment.
        new Handler(Looper.getMainLooper()).post(() -> {
            observableFaceInfoList.clear();
            observableFaceInfoList.addAll(items);
        });
    }

    /***
     * Adds a facial identity to the server. Upon success, we append it to the local cache.
     * @param context
     * @param info
     * @param image
     * @param completion
     */
    public void addFaceInfo(Context context, Map<String, Object> info, Bitmap image, @Nullable FaceInfoCompletion completion) {

        // The session is checked before the map, so with a null session a missing label is never
        // reported.
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }

        // extract label from map
        String label;
        // The label must be a String; a missing key or any other type, such as an Integer, ends
        // with "label missing in info" and sends nothing to the server.
        Object anyLabel = info.get("label");
        if (anyLabel instanceof String) {
            label = (String) anyLabel;
        } else {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("label missing in info");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }

        // extract push from map
        boolean push = false;
        // push is optional and stays false unless the map holds a Boolean under that key.
        Object anyPush = info.get("push");
        if (anyPush instanceof Boolean) {
            push = (Boolean) anyPush;
        }

        // This overload sends the bitmap with the create request, so a successful response can
        // carry a primary image id for it.
        session.getFacesManager().postFaceIdentity(context, label, push, image, new FacesManager.OnPostFaceIdentityListener() {
            @Override
            public void onPostFaceIdentityFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(null, error);
                }
            }

            @Override
            public void onPostFaceIdentitySucceeded(FaceIdentity face) {
                // Stays null when the new identity or its id is missing, and the completion then
                // receives both arguments as null.
                FaceInfo faceInfo = null;
                if (face != null && face.getId() != null) {
                    // let's add the newly created face identity, to the local cache
                    addIdentity(face);
                    faceInfo = faceInfoWithId(face.getId());
                    if (faceInfo != null) {
                        // The server's primary image id is the key the local bitmap is stored
                        // under; if it is null or empty, the bitmap is not cached, but the
                        // completion still gets the FaceInfo.
                        String imageId = faceInfo.getFace().getPrimaryImageId();
                        if (imageId != null && !imageId.isEmpty()) {
                            faceInfo.setImage(image, imageId);
                            refreshObservableList();
                        }
                    }
                    if (completion != null) {
                        completion.completed(faceInfo, null);
                    }
                } else {
                    if (completion != null) {
                        completion.completed(null, null);
                    }
                }
            }
        });
    }

    /***
     * Same as the function above with the difference that here the client does not provide an image.
     * @param info
     * @param completion
     */
    public void addFaceInfo(Map<String, Object> info, @Nullable FaceInfoCompletion completion) {

        // Same checks as the overload above, in the same order: session first, then label, then
        // the optional push flag.
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }

        // extract label from map
        String label;
        Object anyLabel = info.get("label");
        if (anyLabel instanceof String) {
            label = (String) anyLabel;
        } else {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("label missing in info");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }

        // extract push from map
        boolean push = false;
        Object anyPush = info.get("push");
        if (anyPush instanceof Boolean) {
            push = (Boolean) anyPush;
        }

        // No image is sent, so unlike the other overload no bitmap is cached after success.
        session.getFacesManager().postFaceIdentity(label, push, new FacesManager.OnPostFaceIdentityListener() {
            @Override
            public void onPostFaceIdentityFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(null, error);
                }
            }

            @Override
            public void onPostFaceIdentitySucceeded(FaceIdentity face) {
                if (face != null && face.getId() != null) {
                    addIdentity(face);
                    // The cache lookup runs only when a completion is given; the identity is added
                    // to the cache either way.
                    FaceInfo faceInfo = null;
                    if (completion != null) {
                        faceInfo = faceInfoWithId(face.getId());
                        completion.completed(faceInfo, null);
                    }
                } else {
                    if (completion != null) {
                        completion.completed(null, null);
                    }
                }
            }
        });
    }

    /***
     * This function uploads a face identity image to the server. If the face info is not in the
     * local cache, it is loaded first to make sure the faceId is valid, before the image is added.
     * @param context
     * @param faceId
     * @param image
     * @param completion
     */
    public void addImage(Context context, String faceId, Bitmap image, @Nullable ImageIdCompletion completion) {
        // faceId must not be null; an empty id is rejected before any cache lookup or request.
        if (faceId.isEmpty()) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("faceId is invalid");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(null, error);
            }
            return;
        }
        // A cache hit goes straight to upload; a miss first confirms on the server that the id
        // exists.
        FaceInfo faceInfo = faceInfoWithId(faceId);
        if (faceInfo == null) {
            // On success loadFaceInfo has already placed the identity in the cache, so the later
            // faceInfoWithId inside add can find the entry to attach the image to.
            loadFaceInfo(faceId, (info, error) -> {
                // the client used an invalid/old face id
                if (error != null) {
                    if (completion != null) {
                        completion.completed(null, error);
                    }
                    return;
                }
                // the client used an invalid face id
                if (info == null || !faceId.equals(info.getFace().getId())) {
                    if (completion != null) {
                        ErrorResponse err = new ErrorResponse();
                        List<Error> errors = new ArrayList<>();
                        Error e = new Error();
                        e.setDescription("faceId is invalid");
                        errors.add(e);
                        err.setErrors(errors);
                        completion.completed(null, err);
                    }
                    return;
                }
                // Reached only when the loaded identity's id equals faceId exactly.
                add(context, faceId, image, completion);
            });
        } else {
            // the client used a valid face id
            add(context, faceId, image, completion);
        }
    }

    /**
     * The cache and the flag are cleared right away on the calling thread, while the observable
     * list is cleared on the main thread; since main-looper posts run in order, a refresh posted
     * earlier still runs before this clear.
     */
    void clearItems() {
        items.clear();
        hasRetrievedFaces = false;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            observableFaceInfoList.clear();
        });
    }

    /***
     * This function fetches a facial identity based on the identity. We do not perform any server
     * validation.
     * @param id
     * @return FaceInfo or null
     */
    public FaceInfo faceInfoWithId(String id) {
        // id must not be null. An empty id or an empty cache gives null without taking the lock.
        if (id.isEmpty() || items.isEmpty()) {
            return null;
        }

        FaceInfo info = null;
        // Both branches return the first match in list order. The stream branch runs on API 24 and
        // above and collects every match before taking the first; the loop used on older versions
        // stops at the first match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<FaceInfo> filteredItems;
            // The list's lock is held for the whole stream, because streaming a synchronized
            // wrapper is not atomic on its own.
            synchronized (items) {
                filteredItems = items.stream().filter(item -> id.equals(item.getFace().getId())).collect(Collectors.toList());
            }
            if (!filteredItems.isEmpty()) {
                info = filteredItems.get(0);
            }
        } else {
            synchronized (items) {
                for (FaceInfo faceInfo: items) {
                    if (id.equals(faceInfo.getFace().getId())) {
                        info = faceInfo;
                        break;
                    }
                }
            }
        }
        return info;
    }

    /***
     * This function fetches a facial identity based on the label. We do not perform any server
     * validation.
     * @param label
     * @return FaceInfo or null
     */
    public FaceInfo faceInfoWithLabel(String label) {
        // label must not be null once the cache has entries. Matching is exact and case-sensitive,
        // so an empty label matches only entries whose label is also empty.
        if (items.isEmpty()) {
            return null;
        }

        FaceInfo faceInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<FaceInfo> filteredItems;
            synchronized (items) {
                filteredItems = items.stream().filter(item -> label.equals(item.getFace().getLabel())).collect(Collectors.toList());
            }
            if (!filteredItems.isEmpty()) {
                faceInfo = filteredItems.get(0);
            }
        } else {
            synchronized (items) {
                for (FaceInfo info : items) {
                    if (label.equals(info.getFace().getLabel())) {
                        faceInfo = info;
                        break;
                    }
                }
            }
        }
        return faceInfo;
    }

    boolean getHasRetrievedFaces() {
        return hasRetrievedFaces;
    }

    public List<FaceInfo> getItems() {
        // Gives null rather than an empty list; otherwise it returns the live shared cache, not a
        // snapshot.
        return items.isEmpty() ? null : items;
    }

    /**
     * completion must not be null, since every path calls it. The face id comes from the passed
     * FaceInfo, and a null session or a null or empty id gives a null bitmap without a request.
     */
    void image(String finalImageId, FaceInfo info, ImageCompletion completion) {
        String faceId = info.getFace().getId();
        if (session == null || faceId == null || faceId.isEmpty()) {
            completion.completed(null);
            return;
        }
        session.getFacesManager().retrieveFaceIdentityImage(faceId, finalImageId, new FacesManager.OnRetrieveFaceIdentityImageListener() {
            @Override
            public void onRetrieveFaceIdentityImageFailed(int code, ErrorResponse error) {
                completion.completed(null);
            }

            @Override
            public void onRetrieveFaceIdentityImageSucceeded(byte[] data) {
                // An empty payload counts as no image. BitmapFactory.decodeByteArray returns null
                // for bytes it cannot decode, and that value goes on to setImage and to the
                // completion.
                if (data.length <= 0) {
                    completion.completed(null);
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Looked up again because the cache may have changed during the download; if the
                // entry is gone, the bitmap is still delivered but not cached.
                FaceInfo info = faceInfoWithId(faceId);
                if (info != null) {
                    info.setImage(bitmap, finalImageId);
                    refreshObservableList();
                }
                completion.completed(bitmap);
            }
        });
    }

    /**
     * Checks only the local cache, so before loadFaceInfoList has run it can return false for a
     * label that exists on the server.
     */
    public boolean labelAlreadyExists(String label) {
        return faceInfoWithLabel(label) != null;
    }

    /***
     * This function fetches the cached identity, if it's present. Otherwise retrieves it from
     * the server.
     * @param identityId
     * @param completion
     */
    public void loadFaceInfo(String identityId, FaceInfoCompletion completion) {
        // completion must not be null; an empty id fails before the cache or session is consulted.
        if (identityId.isEmpty()) {
            ErrorResponse error = new ErrorResponse();
            List<Error> errors = new ArrayList<>();
            Error err = new Error();
            err.setDescription("faceId is empty");
            errors.add(err);
            error.setErrors(errors);
            completion.completed(null, error);
            return;
        }
        // On a cache hit the completion runs at once on the caller's thread; otherwise it runs
        // later from the manager's listener.
        FaceInfo faceInfo = faceInfoWithId(identityId);
        if (faceInfo != null) {
            completion.completed(faceInfo, null);
        } else if (session == null) {
            ErrorResponse error = new ErrorResponse();
            List<Error> errors = new ArrayList<>();
            Error err = new Error();
            err.setDescription("session is null");
            errors.add(err);
            error.setErrors(errors);
            completion.completed(null, error);
        } else {
            session.getFacesManager().retrieveFaceIdentity(identityId, new FacesManager.OnRetrieveFaceIdentityListener() {
                @Override
                public void onRetrieveFaceIdentityFailed(int code, ErrorResponse error) {
                    completion.completed(null, error);
                }

                @Override
                public void onRetrieveFaceIdentitySucceeded(FaceIdentity face) {
                    if (face == null) {
                        completion.completed(null, null);
                    } else {
                        FaceInfo faceInfo = null;
                        addIdentity(face);
                        // Looked up by the requested id, not by the id in the response, so if the
                        // server returned an identity with a different id this gives null unless
                        // that requested id was already cached.
                        faceInfo = faceInfoWithId(identityId);
                        completion.completed(faceInfo, null);
                    }
                }
            });
        }
    }

    /***
     * This function fetches the complete list of cached identities, or identities from server.
     * @param completion
     */
    public void loadFaceInfoList(FaceInfoListCompletion completion) {
        // After one successful full fetch, answers come only from the cache, and an empty cache
        // completes with both arguments null.
        if (hasRetrievedFaces) {
            if (!items.isEmpty()) {
                completion.completed(items, null);
            } else {
                completion.completed(null, null);
            }
        } else if (session == null) {
            ErrorResponse error = new ErrorResponse();
            List<Error> errors = new ArrayList<>();
            Error err = new Error();
            err.setDescription("session is null");
            errors.add(err);
            error.setErrors(errors);
            completion.completed(null, error);
        } else {
            session.getFacesManager().retrieveFaceIdentities(new FacesManager.OnRetrieveFaceIdentitiesListener() {
                @Override
                public void onRetrieveFaceIdentitiesFailed(int code, ErrorResponse error) {
                    completion.completed(null, error);
                }

                @Override
                public void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> faces) {
                    // Set before the response is checked, so an empty response also counts as
                    // retrieved.
                    hasRetrievedFaces = true;
                    // An empty response clears the whole cache, while a non-empty one only adds or
                    // merges, so cached identities missing from the response stay in the cache.
                    if (faces == null || faces.isEmpty()) {
                        items.clear();
                        refreshObservableList();
                        completion.completed(null, null);
                    } else {
                        addIdentities(faces);
                        // Passes the live items list, which also holds any entries cached before
                        // this fetch.
                        completion.completed(items, null);
                    }
                }
            });
        }
    }

    /***
     * This function fetches a facial identity image, based on the imageId. It uses the faceId to
     * fetch the cached list, from which it tries to extract the identity image. If the image is
     * not found, it automatically issues a request to the server. If that fails, or does not
     * yield any image, then the function completes with null.
     * @param imageId
     * @param faceId
     * @param completion
     */
    public void loadImage(String imageId, String faceId, ImageCompletion completion) {
        // faceId must not be null. Unlike addImage, a face that is not cached gives null without
        // asking the server.
        if (faceId.isEmpty()) {
            completion.completed(null);
            return;
        }
        FaceInfo faceInfo = faceInfoWithId(faceId);
        if (faceInfo == null) {
            completion.completed(null);
            return;
        }
        // A bitmap already stored under this imageId is returned without a request; otherwise
        // image() downloads it and caches it.
        Bitmap image = faceInfo.getImage(imageId);
        if (image != null) {
            completion.completed(image);
        } else {
            image(imageId, faceInfo, completion);
        }
    }

    /***
     * This function tries to submit a delete request to the server. Upon success, we remove the
     * cached object.
     * @param faceId
     * @param completion
     */
    public void removeFaceInfo(String faceId, @Nullable CompletionHandler completion) {

        // An id that is not cached completes with a null error and sends no delete request, so the
        // caller cannot tell this apart from a real deletion.
        FaceInfo faceInfo = faceInfoWithId(faceId);

        if (faceInfo == null) {
            if (completion != null) {
                completion.completed(null);
            }
            return;
        }
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(error);
            }
            return;
        }

        session.getFacesManager().deleteFaceIdentity(faceId, new FacesManager.OnDeleteFaceIdentityListener() {
            @Override
            public void onDeleteFaceIdentitySucceeded() {
                // Removes every cached entry with the same id as the captured FaceInfo, then posts
                // one refresh.
                removeInfo(faceInfo);
                refreshObservableList();
                if (completion != null) {
                    completion.completed(null);
                }
            }

            @Override
            public void onDeleteFaceIdentityFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(error);
                }
            }
        });
    }

    /***
     * This function removes a cached face identity object
     * @param info
     */
    private void removeInfo(FaceInfo info) {
        // Uses the same index pattern as addIdentity. Example: removing A from [A, A, B] removes
        // at index 0 twice, leaving [B], then index 0 skips B and the loop ends.
        if (items.isEmpty()) {
            return;
        }

        synchronized (items) {
            for (int index = 0; index < items.size(); ) {
                boolean shouldIterate = true;
                FaceInfo item = items.get(index);
                String id = item.getFace().getId();
                // If the target's id is null, nothing matches and the cache is left unchanged.
                if (id != null && id.equals(info.getFace().getId())) {
                    items.remove(index);
                    shouldIterate = false;
                }
                if (shouldIterate) {
                    index += 1;
                }
            }
        }
    }

    /***
     * This function tries to submit a delete request for a face identity image to the server. If
     * the face info is not in the local cache, it is loaded first to make sure the faceId is valid.
     * @param imageId
     * @param faceId
     * @param completion
     */
    public void removeImage(String imageId, String faceId, @Nullable FacesService.CompletionHandler completion) {
        if (faceId.isEmpty()) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("faceId is invalid");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(error);
            }
            return;
        }
        // Like addImage, a cache miss first confirms on the server that the id exists before the
        // delete is sent.
        FaceInfo faceInfo = faceInfoWithId(faceId);
        if (faceInfo == null) {
            loadFaceInfo(faceId, (info, error) -> {
                // the client used an invalid/old face id
                if (error != null) {
                    if (completion != null) {
                        completion.completed(error);
                    }
                    return;
                }
                // the client used an invalid face id
                if (info == null || !faceId.equals(info.getFace().getId())) {
                    if (completion != null) {
                        ErrorResponse err = new ErrorResponse();
                        List<Error> errors = new ArrayList<>();
                        Error e = new Error();
                        e.setDescription("faceId is invalid");
                        errors.add(e);
                        err.setErrors(errors);
                        completion.completed(err);
                    }
                    return;
                }
                remove(imageId, faceId, completion);
            });
        } else {
            remove(imageId, faceId, completion);
        }

    }

    /***
     * This function deletes a face identity image on the server. Upon success, it retrieves the
     * face identity again and updates the cached object.
     * @param imageId
     * @param faceId
     * @param completion
     */
    private void remove(String imageId, String faceId, @Nullable CompletionHandler completion) {
        Session session = this.session;
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(error);
            }
            return;
        }
        FacesManager facesManager = session.getFacesManager();
        // Deletes the image, then re-fetches the identity to confirm the server no longer lists it
        // before changing the cache.
        facesManager.deleteFaceIdentityImage(faceId, imageId, new FacesManager.OnDeleteFaceIdentityImageListener() {
            @Override
            public void onDeleteFaceIdentityImageFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(error);
                }
            }

            @Override
            public void onDeleteFaceIdentityImageSucceeded() {
                facesManager.retrieveFaceIdentity(faceId, new FacesManager.OnRetrieveFaceIdentityListener() {
                    @Override
                    public void onRetrieveFaceIdentityFailed(int code, ErrorResponse error) {
                        if (completion != null) {
                            completion.completed(error);
                        }
                    }

                    @Override
                    public void onRetrieveFaceIdentitySucceeded(FaceIdentity responseIdentity) {
                        // The reverse of the check in add: success needs an identity that no
                        // longer lists imageId, and if it still lists it, the result is reported
                        // as "imageId is invalid".
                        if (responseIdentity == null || responseIdentity.getId() == null
                                || responseIdentity.hasImageId(imageId)) {
                            if (completion != null) {
                                ErrorResponse error = new ErrorResponse();
                                List<Error> errors = new ArrayList<>();
                                Error err = new Error();
                                err.setDescription("imageId is invalid");
                                errors.add(err);
                                error.setErrors(errors);
                                completion.completed(error);
                            }
                        } else {
                            // image should no longer be available, with previous imageId
                            addIdentity(responseIdentity);
                            FaceInfo faceInfo = faceInfoWithId(responseIdentity.getId());
                            if (faceInfo != null) {
                                // Storing null under imageId drops the local bitmap for the
                                // deleted image.
                                faceInfo.setImage(null, imageId);
                                refreshObservableList();
                            }
                            if (completion != null) {
                                completion.completed(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /***
     * This function tries to update a facial identity on the server. Upon success, updates the
     * cached items
     * @param face
     * @param completion
     */
    private void update(FaceIdentity face, @Nullable CompletionHandler completion) {
        Session session = this.session;
        if (session == null) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("session is null");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(error);
            }
            return;
        }
        FacesManager facesManager = session.getFacesManager();
        // Sends the caller's object as given, then re-fetches from the server instead of caching
        // the object that was sent.
        facesManager.updateFaceIdentity(face, new FacesManager.OnUpdateFaceIdentityListener() {
            @Override
            public void onUpdateFaceIdentityFailed(int code, ErrorResponse error) {
                if (completion != null) {
                    completion.completed(error);
                }
            }

            @Override
            public void onUpdateFaceIdentitySucceeded() {
                // The id comes from the caller's object; without one the re-fetch is skipped and
                // success is reported with the cache unchanged.
                String id = face.getId();
                if (id == null || id.isEmpty()) {
                    if (completion != null) {
                        completion.completed(null);
                    }
                    return;
                }
                facesManager.retrieveFaceIdentity(id, new FacesManager.OnRetrieveFaceIdentityListener() {
                    @Override
                    public void onRetrieveFaceIdentityFailed(int code, ErrorResponse error) {
                        if (completion != null) {
                            completion.completed(error);
                        }
                    }

                    @Override
                    public void onRetrieveFaceIdentitySucceeded(FaceIdentity responseIdentity) {
                        if (responseIdentity == null) {
                            if (completion != null) {
                                ErrorResponse error = new ErrorResponse();
                                List<Error> errors = new ArrayList<>();
                                Error err = new Error();
                                err.setDescription("face is invalid");
                                errors.add(err);
                                error.setErrors(errors);
                                completion.completed(error);
                            }
                        } else {
                            // Merges the server's copy into the cached entry with the same id, or
                            // appends it if none exists.
                            addIdentity(responseIdentity);
                            if (completion != null) {
                                completion.completed(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /***
     * This function tries to update a facial identity, first by verifying the identity on the server
     * @see FacesService#update(FaceIdentity, CompletionHandler)
     * @param face
     * @param completion
     */
    public void updateFaceInfo(FaceIdentity face, @Nullable CompletionHandler completion) {

        // face must not be null; a null or empty id is rejected before any cache lookup.
        String id = face.getId();
        if (id == null || id.isEmpty()) {
            if (completion != null) {
                ErrorResponse error = new ErrorResponse();
                List<Error> errors = new ArrayList<>();
                Error err = new Error();
                err.setDescription("face contains invalid id");
                errors.add(err);
                error.setErrors(errors);
                completion.completed(error);
            }
            return;
        }
        FaceInfo faceInfo = faceInfoWithId(id);
        // A cache miss is first checked on the server with loadFaceInfo, which also caches the
        // identity if it is found.
        if (faceInfo == null) {
            // let's try to verify the identity existence on server
            loadFaceInfo(id, (info, error) -> {
                // the client used an invalid/old face id
                if (error != null) {
                    if (completion != null) {
                        completion.completed(error);
                    }
                    return;
                }
                // the client used an invalid face id
                if (info == null) {
                    if (completion != null) {
                        ErrorResponse err = new ErrorResponse();
                        List<Error> errors = new ArrayList<>();
                        Error e = new Error();
                        e.setDescription("face contains invalid id");
                        errors.add(e);
                        err.setErrors(errors);
                        completion.completed(err);
                    }
                    return;
                }
                // Unlike addImage and removeImage, the loaded id is not compared with the
                // requested one; any non-null result lets the update go ahead.
                update(face, completion);
            });
        } else {
            // the client used a valid face id
            update(face, completion);
        }
    }

}
