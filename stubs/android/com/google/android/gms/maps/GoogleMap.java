// A stand-in for the Google Maps Android SDK, which needs the Play services host these machines lack.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps only the camera (target and zoom) and reports its moves to the listeners.
 */
public final class GoogleMap {

    /** Called when the camera stops moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Called when the camera starts moving, with what moved it. */
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener mIdleListener;
    private OnCameraMoveStartedListener mMoveStartedListener;

    GoogleMap() {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mMoveStartedListener = listener;
    }

    /** Jumps at once: move-started and idle are both reported before returning. */
    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.target, update.zoom);
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        idle();
    }

    /** Jumps at once but reports idle later, from the main thread's queue. */
    public void animateCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.target, update.zoom);
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                idle();
            }
        });
    }

    /**
     * Moves the target against a drag of dx, dy pixels; Web Mercator metres per pixel =
     * 156543.03392 * cos(lat) / 2^zoom, and 111320 metres per degree.
     */
    void dragBy(float dx, float dy) {
        LatLng target = mCamera.target;
        double cos = Math.cos(Math.toRadians(target.latitude));
        double metresPerPixel = 156543.03392 * cos / Math.pow(2, mCamera.zoom);
        double lat = target.latitude + dy * metresPerPixel / 111320;
        double lng = target.longitude - dx * metresPerPixel / (111320 * cos);
        mCamera = new CameraPosition(new LatLng(Math.max(-85, Math.min(85, lat)), lng), mCamera.zoom);
    }

    void moveStarted(int reason) {
        if (mMoveStartedListener != null) {
            mMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    void idle() {
        if (mIdleListener != null) {
            mIdleListener.onCameraIdle();
        }
    }
}
