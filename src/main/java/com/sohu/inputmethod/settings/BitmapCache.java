/*
 * Keeps decoded bitmaps in a synchronized map of soft references keyed by image address, so the
 * runtime may reclaim them under memory pressure. Both loaders check the map first and fall back
 * to BitmapFileUtil on a miss or a cleared reference; any non-null result is stored back under the
 * same key. loadBitmap runs on the caller's thread, while loadBitmapAsync starts a new thread and
 * reports through BitmapCallback.
 */
package com.sohu.inputmethod.settings;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存类
 */
public class BitmapCache {	
	//所有加载过的图片的缓存
	private Map<String, SoftReference<Bitmap>> bitmapCache = 
			Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public Map<String, SoftReference<Bitmap>> getBitmapCache(){
		return bitmapCache;
	}
	
	/**
	 * 从内存缓存，以及本地文件中读取图片。
	 * 如果读取不到，且参数中的入参allowDownload为true，则会从网络下载。
	 * @param key 图片的地址
	 * @param allowDownload true：从网络下载；false：不下载.
	 * @return 图片。
	 */	
	public Bitmap loadBitmap(String key, boolean allowDownload){
		Bitmap bitmap = null;
		if(bitmapCache.containsKey(key)){
			// An entry can still exist after its referent has been cleared, so a null here falls
			// through to reloading instead of returning.
			bitmap = bitmapCache.get(key).get();
			if(bitmap != null)
				return bitmap;
		}
		
		bitmap = BitmapFileUtil.decodeLocalBitmap(key);
				
		if(bitmap == null && allowDownload) {
			bitmap = BitmapFileUtil.downloadAndDecodeBitmap(key);
		}
		
		if(bitmap != null){
			bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
		
		return bitmap;
	}
	
	/**
	 * 异步从形状控件中获取图片，从内存缓存中获取图片(如果存在)，
	 *  或者现场创建（读取本地文件，或者从远程下载）。如果创建了，则缓存并
	 *  通过回调返回
	 *  
	 * @param view 其tag作为图片的key。
	 * @param callback 图片加载完毕后的回调，可为空。
	 * @return 当从异步线程现场创建时，返回空。
	 */
	public Bitmap loadBitmapAsync(final ShapeImageView view, final BitmapCallback callback){
		// The view's tag must be a String, since it serves as both the cache key and the load
		// address.
		final String key = (String)view.getTag();
		
		Bitmap bitmap = null;
		if(bitmapCache.containsKey(key))
			bitmap = bitmapCache.get(key).get();
		if(bitmap != null)
			return bitmap;
		
		//交给异步线程完成
		new Thread(){
			@Override
			public void run(){
				Bitmap bitmap;
				int requireSize = view.getRequireSize();
				if(requireSize == 0)
					bitmap = BitmapFileUtil.loadBitmap(key);
				else
					bitmap = BitmapFileUtil.loadBitmapSized(key, requireSize);
				if(bitmap != null){
					bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
				}
				
				if(callback != null)
					callback.onBitmapLoaded(view, bitmap);
			}
		}.start();
		
		return null;
	}
	
	//通知图片加载完毕的回调方法。
	public interface BitmapCallback{
		void onBitmapLoaded(ShapeImageView view, Bitmap bitmap);
	}
}
