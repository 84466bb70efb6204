/*
 * Keeps thumbnail bitmaps in memory by file id, with a separate two-level cache for each of the
 * album, image, video and app types. Each BitmapCache keeps up to ten bitmaps in an access-ordered
 * map; when an eleventh is added, the least recently used one moves to a map of soft references
 * that the garbage collector may clear. Lookups try the strong map first and then the soft one.
 * The static methods choose the cache by type and lock it around each call; a type matching none
 * of the four constants is ignored, and lookups for it return null.
 */
package com.valtalix.mz;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailCache {
	private static final int ALBUM = 0;

	private static final int IMAGE = 1;

	private static final int VIDEO = 2;
	
	private static final int APP = 4;

	/**
	 * Encapsulate the image cache
	 */
	private static class BitmapCache {

		/** Cache Hard limition(first level cache) */
		private static final int HARD_CACHE_CAPACITY = 10;

		/** Hard cache(Linked hash map) */
		private final HashMap<Long, Bitmap> sHardBitmapCache = new LinkedHashMap<Long, Bitmap>(
				HARD_CACHE_CAPACITY / 2, 0.75f, true) {
			// Called after each put; once size exceeds HARD_CACHE_CAPACITY, the eldest entry,
			// which is the least recently accessed one because the map is access-ordered, is
			// copied to the soft cache before it is dropped.
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<Long, Bitmap> eldest) {
				boolean shouldDelete = (size() > HARD_CACHE_CAPACITY);
				if (shouldDelete) {
					// Save element in soft cache.
					sSoftBitmapCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
				}
				return shouldDelete;
			}
		};

		/** Soft cache(second level cache), it is inside of GC */
		private final ConcurrentHashMap<Long, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<Long, SoftReference<Bitmap>>(
				HARD_CACHE_CAPACITY / 2);

		public BitmapCache() {
			super();
		}

		private void addBitmapToCache(Long fileId, Bitmap bitmap) {
			if (bitmap != null) {
				// Store bitmap in the hard cache (first level cache)
				synchronized (sHardBitmapCache) {
					sHardBitmapCache.put(fileId, bitmap);
				}
			}
		}

		/**
		 * Returns null when the id is in neither level or when its soft reference has been
		 * cleared.
		 */
		private Bitmap getBitmapFromCache(Long fileId) {
			synchronized (sHardBitmapCache) {
				Bitmap bitmap = sHardBitmapCache.get(fileId);
				if (bitmap != null) {
					// Removing and putting back a hit places it at the most recently used end, so
					// it is the last to be evicted.
					sHardBitmapCache.remove(fileId);
					sHardBitmapCache.put(fileId, bitmap);
					return bitmap;
				}
			}

			// Soft cache access (2nd level cache)
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(fileId);
			// A soft hit is returned without being moved back into the strong map; a cleared
			// reference has its key removed so later misses skip it.
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					// Object disappeared, remove the key.
					sSoftBitmapCache.remove(fileId);
				}
			}

			return null;
		}

		private void removeBitmapFromCache(Long fileId) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.remove(fileId);
			}
			sSoftBitmapCache.remove(fileId);
		}

		public void clearCache() {
			sHardBitmapCache.clear();
			sSoftBitmapCache.clear();
		}
	}

	/**
	 * One cache per thumbnail type, so the same file id can hold a different bitmap in each type.
	 */
	private static final BitmapCache sImageCache = new BitmapCache();
	private static final BitmapCache sVideoCache = new BitmapCache();
	private static final BitmapCache sAppCache = new BitmapCache();
	private static final BitmapCache sAlbumCache = new BitmapCache();

	public static void clearThumbnailCache() {
		synchronized (sAlbumCache) {
			sAlbumCache.clearCache();
		}

		synchronized (sImageCache) {
			sImageCache.clearCache();
		}

		synchronized (sVideoCache) {
			sVideoCache.clearCache();
		}
		
		synchronized (sAppCache) {
			sAppCache.clearCache();
		}
	}

	public static Bitmap getCachedThumbnail(int type, Long fileId) {

		Bitmap bmp = null;
		if (type == IMAGE) {
			synchronized (sImageCache) {
				bmp = sImageCache
						.getBitmapFromCache(fileId);
			}
		} else if (type == ALBUM) {
			synchronized (sAlbumCache) {
				bmp = sAlbumCache
						.getBitmapFromCache(fileId);
			}
		} else if (type == VIDEO) {
			synchronized (sVideoCache) {
				bmp = sVideoCache
						.getBitmapFromCache(fileId);
			}
		}else if (type == APP) {
			synchronized (sAppCache) {
				bmp = sAppCache
						.getBitmapFromCache(fileId);
			}
		}

		return bmp;
	}

	/**
	 * A null bitmap is ignored, so it never pushes an entry out of the strong map.
	 */
	public static void putCachedThumbnail(int type, Long fileId, Bitmap bmp) {

		if (bmp != null) {
			if (type == IMAGE) {
				synchronized (sImageCache) {
					sImageCache.addBitmapToCache(fileId, bmp);
				}
			} else if (type == ALBUM) {
				synchronized (sAlbumCache) {
					sAlbumCache.addBitmapToCache(fileId, bmp);
				}
			} else if (type == VIDEO) {
				synchronized (sVideoCache) {
					sVideoCache.addBitmapToCache(fileId, bmp);
				}
			}else if(type == APP){
				synchronized (sAppCache) {
					sAppCache.addBitmapToCache(fileId, bmp);
				}
			}
		}
	}

	/**
	 * Removes the id from both levels of the matching cache; unknown types do nothing.
	 */
	public static void removeCachedThumbnail(int type, Long fileId) {

		if (type == IMAGE) {
			synchronized (sImageCache) {
				sImageCache.removeBitmapFromCache(fileId);
			}
		} else if (type == ALBUM) {
			synchronized (sAlbumCache) {
				sAlbumCache.removeBitmapFromCache(fileId);
			}
		} else if (type == VIDEO) {
			synchronized (sVideoCache) {
				sVideoCache.removeBitmapFromCache(fileId);
			}
		}else if(type == APP){
			synchronized (sAppCache) {
				sAppCache.removeBitmapFromCache(fileId);
			}
		}

	}
}
