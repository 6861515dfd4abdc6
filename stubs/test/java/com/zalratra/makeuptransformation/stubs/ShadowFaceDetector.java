/*
 * Swaps FaceDetector's native search for a flood fill that takes each 4-connected skin-tone region
 * covering at least 1% of the bitmap as a face, largest first.
 */
package com.zalratra.makeuptransformation.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android.media.FaceDetector, whose native detector is a device's part: a Robolectric
 * shadow that takes each 4-connected region of skin-tone pixels covering at least 1% of the bitmap
 * as a face, largest first. A face's midpoint is the region's bounding-box centre, its eye distance a
 * third of the box's width, its confidence 0.5.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    @RealObject
    private FaceDetector mRealDetector;
    private int mMaxFaces;

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
        mMaxFaces = maxFaces;
    }

    static boolean isSkin(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        // Unlike Android, which throws when the bitmap size differs from the constructor's or
        // faces is shorter than maxFaces, this checks neither.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[pixels.length];
        // Each region: pixel count, minX, minY, maxX, maxY.
        List<int[]> regions = new ArrayList<>();
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || !isSkin(pixels[start]))
                continue;
            int[] region = {0, width, height, -1, -1};
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int p = queue.poll(), x = p % width, y = p / width;
                region[0]++;
                region[1] = Math.min(region[1], x);
                region[2] = Math.min(region[2], y);
                region[3] = Math.max(region[3], x);
                region[4] = Math.max(region[4], y);
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int n : next) {
                    if (n >= 0 && !seen[n] && isSkin(pixels[n])) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (region[0] * 100L >= pixels.length)
                regions.add(region);
        }
        regions.sort((a, b) -> b[0] - a[0]);
        int found = Math.min(Math.min(mMaxFaces, faces.length), regions.size());
        for (int i = 0; i < found; i++) {
            int[] region = regions.get(i);
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, mRealDetector));
            ReflectionHelpers.setField(face, "mMidPointX", (region[1] + region[3]) / 2f);
            ReflectionHelpers.setField(face, "mMidPointY", (region[2] + region[4]) / 2f);
            ReflectionHelpers.setField(face, "mEyesDist", (region[3] - region[1] + 1) / 3f);
            ReflectionHelpers.setField(face, "mConfidence", 0.5f);
            faces[i] = face;
        }
        return found;
    }
}
