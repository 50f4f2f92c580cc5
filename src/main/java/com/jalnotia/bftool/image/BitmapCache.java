/*
 * Static cache of decoded bitmaps keyed by integer id, plus the canvasBitmap that scenes draw
 * into. loadBitmaps decodes listed ids not yet cached, images from "pic/<id>.png" and photos from
 * "pic/<id>.jpg". releaseUnused removes listed ids except those in keepIds, then requests a
 * garbage collection. Images and photos share one map.
 */
package com.jalnotia.bftool.image;

import android.graphics.Bitmap;

import com.jalnotia.bftool.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BitmapCache {

	public static Bitmap canvasBitmap;
	
	/**
	 * Ids that releaseUnused never removes; empty by default.
	 */
	public static int[] keepIds = new int[] {};

	private static final ArrayList keepList = new ArrayList();
	private static final HashMap bitmaps = new HashMap();

	private String name = "Pic";

	
	public static Bitmap getBitmap(int bitmapId) {
		return (Bitmap)bitmaps.get(bitmapId);
	}
	
	public static void clear() {
		bitmaps.clear();
	}

	public static void loadBitmaps(ArrayList images,ArrayList photos) {
		if (images != null) {
			for (Iterator iterator = images.iterator(); iterator.hasNext();) {
				final Integer imageId = (Integer)iterator.next();
				// A load that returns null leaves the id unresolved, so the next call tries it
				// again.
				if (bitmaps.get(imageId) == null) {
					bitmaps.put(imageId, Engine.images.load("pic/", imageId + ".png"));
				}
			}
		}
		if (photos != null) {
			for (Iterator iterator = photos.iterator(); iterator.hasNext();) {
				final Integer photoId = (Integer)iterator.next();
				if (bitmaps.get(photoId) == null) {
					bitmaps.put(photoId, Engine.images.load("pic/", photoId + ".jpg"));
				}
			}
		}
	}
	
	public static void releaseUnused(ArrayList images,ArrayList photos) {
		keepList.clear();
		for (int i = 0; i < keepIds.length; i++) {
			keepList.add(keepIds[i]);
		}

		if (images != null) {
			for (Iterator iterator = images.iterator(); iterator.hasNext();) {
				final Integer imageId = (Integer)iterator.next();
				if (keepList.indexOf(imageId) == -1) {
					bitmaps.remove(imageId);
				}
			}
		}
		if (photos != null) {
			for (Iterator iterator = photos.iterator(); iterator.hasNext();) {
				final Integer photoId = (Integer)iterator.next();
				if (keepList.indexOf(photoId) == -1) {
					bitmaps.remove(photoId);
				}
			}
		}
		
		System.gc();
	}

}
