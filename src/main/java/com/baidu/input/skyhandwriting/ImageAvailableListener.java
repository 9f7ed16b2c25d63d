/*
 * Turns each camera2 ImageReader frame into one byte array and passes it to a PreviewCallback. The
 * listener acquires the next image, copies the first three planes into a single array one after
 * another, forwards the array with the image size, then closes the image. Closing it hands the
 * buffer back to the reader. The callback gets a copy, so it may keep the array after the image is
 * closed.
 */
package com.baidu.input.skyhandwriting;

import android.media.Image;
import android.media.ImageReader;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
	SkyCamera2.PreviewCallback previewCallback;

	@Override
	public void onImageAvailable(ImageReader imageReader) {
		Image mImage = imageReader.acquireNextImage();
		Image.Plane[] planes = mImage.getPlanes();
		Image.Plane plane0 = planes[0];
		Image.Plane plane1 = planes[1];
		Image.Plane plane2 = planes[2];

		int plane0Length = plane0.getBuffer().remaining();
		int plane1Length = plane1.getBuffer().remaining();
		int plane2Length = plane2.getBuffer().remaining();

		// The array size is the sum of the bytes left in each plane buffer, so any row padding in
		// a plane is copied as well.
		byte[] data = new byte[plane0Length + plane1Length + plane2Length];
		plane0.getBuffer().get(data, 0, plane0Length);
		plane1.getBuffer().get(data, plane0Length, plane1Length);
		plane2.getBuffer().get(data, plane0Length + plane1Length, plane2Length);

		previewCallback.onFrame(data, mImage.getWidth(), mImage.getHeight());

		mImage.close();
	}
}
