/*
 * Handles each start on its own: it reads the attempt time and finds the front camera, then opens
 * the camera with an off-screen preview texture and takes one picture. The picture callback writes
 * the file, releases the camera and stops that start. Every early exit and every failure also
 * stops the start, and START_NOT_STICKY keeps the system from restarting the service after it is
 * killed.
 */
package com.facebook.lock.services

import android.app.Service
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.IBinder
import com.facebook.lock.logs.LogsRepository
import com.facebook.lock.settings.PermissionChecker
import util.log.Logger

/**
 * Takes one picture with the front camera and saves it under the failed attempt's time, the Long
 * extra "file_name", where the logs screen looks for it. Does nothing without the camera
 * permission or a front camera.
 */
class CameraService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives 0, which counts as no attempt time; for example, 42
        // becomes the picture 42.jpg.
        val fileName = intent?.getLongExtra("file_name", 0L) ?: 0L
        val cameraId = frontCameraId()
        // Any one of these ends this start with no picture: no time, no front camera (-1) or no
        // camera permission.
        if (fileName == 0L || cameraId < 0 || !PermissionChecker.hasCameraPermission(this)) {
            Logger.i("No picture taken")
            stopSelf(startId)
            return START_NOT_STICKY
        }
        var camera: Camera? = null
        try {
            camera = Camera.open(cameraId)
            // A preview must run before takePicture; the texture gives it a target without a
            // visible surface.
            camera.setPreviewTexture(SurfaceTexture(0))
            camera.startPreview()
            // takePicture returns at once and the JPEG arrives in this callback, so the camera
            // stays open until then and is released only there.
            camera.takePicture(null, null, Camera.PictureCallback { data, _ ->
                LogsRepository.pictureFile(this, fileName.toString()).writeBytes(data)
                Logger.i("Picture saved for %d", fileName)
                camera?.release()
                stopSelf(startId)
            })
        } catch (e: Exception) {
            // Any failure from open to takePicture releases the camera, if it was opened, and
            // stops this start.
            Logger.i("Camera unavailable: %s", e.message)
            camera?.release()
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    /**
     * Returns the first camera id that faces front, or -1 when none does; for example, with a back
     * camera at 0 and a front one at 1, it returns 1.
     */
    private fun frontCameraId(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id
        }
        return -1
    }
}
