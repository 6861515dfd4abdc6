/*
 * Runs Android's FaceDetector on a bitmap and returns a CPerson with the face count, a box around
 * a face and a copy of the image with green rectangles drawn around each face found. The image is
 * copied as RGB_565 and drawn onto a new bitmap trimmed to even width and height, which is the
 * size the detector is built for.
 */
package com.zalratra.makeuptransformation.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * returns an object of CPerson
 */
public class CFaceDetection {
	
	/**
	 * detectFaces fills only faces, eyeDistance, confidenceLevel, the four box fields and bitmap;
	 * the other fields keep their defaults.
	 */
	public static class CPerson {
		public int 			color;
		public int 			score;
		public int 			gender;
		public int 			ageRange;
		public String		URL;
		public String 		country;
		public Bitmap 		bitmap;
		public int			faces;		
		public float 		eyeDistance;
		public float 		confidenceLevel;
		public float 		top;
		public float 		left;
		public float 		right;
		public float 		bottom;
	}
	
	public static CPerson detectFaces(Context context, Bitmap bitmap) {
		CPerson person = new CPerson();
		int width, height, faces;
		Canvas canvas = new Canvas();
		
		// create a mutable bitmap and load it into the FaceDetector
		// RGB_565 is mandatory!
		
		Bitmap workingBitmap = Bitmap.createBitmap(bitmap);
		Bitmap mutableBitmap = workingBitmap.copy(Bitmap.Config.RGB_565, true);
		
		// check parity of the image
		
		width = mutableBitmap.getWidth();
		height = mutableBitmap.getHeight();
		
		// Odd sizes are reduced by one, e.g. 641x481 becomes 640x480. The drawn copy simply loses
		// its last column and row.
		if (width % 2 != 0) {
			width--;
		}
		
		if (height % 2 != 0) {
			height--;
		}

		// The detector and the result array both allow at most 5 faces.
		FaceDetector detector = new FaceDetector(width, height, 5);
		FaceDetector.Face[] set = new FaceDetector.Face[5];

		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		canvas.setBitmap(newBitmap);
		canvas.drawBitmap(mutableBitmap, 0, 0, null);
		faces = detector.findFaces(newBitmap, set);
		PointF midPoint = new PointF();
		float eyeDistance = 0.0f;
		Paint myPaint = new Paint();
		myPaint.setColor(Color.GREEN);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(3);
		
		// get some data about the faces
		
		person.faces = faces;
		
		// Each pass overwrites the person fields, so afterwards they describe the last face. The
		// box is a square reaching eyesDistance from the midpoint: midpoint (100,120) with
		// distance 30 gives left 70, top 90, right 130 and bottom 150.
		for (int count = 0; count < faces; count++) {
			FaceDetector.Face face = set[count];
			face.getMidPoint(midPoint);
			person.eyeDistance = face.eyesDistance();
			person.confidenceLevel = face.confidence();

			// draw a rectangle around the face
			
			eyeDistance = face.eyesDistance();
			person.left = midPoint.x - eyeDistance;
			person.top = midPoint.y - eyeDistance;
			person.right = midPoint.x + eyeDistance;
			person.bottom = midPoint.y + eyeDistance;
			
			canvas.drawRect(person.left, person.top, person.right, person.bottom, myPaint);
		}
		
		person.bitmap = newBitmap;
		return person;
  }
}
