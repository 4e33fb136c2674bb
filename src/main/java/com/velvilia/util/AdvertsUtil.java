/*
 * Saves and reads advert settings in the app's default SharedPreferences, one fixed key per value:
 * the splash image, an address, three large images with their targets, and two sets for icon
 * adverts and their targets. Each setter writes with commit, which finishes the write before
 * returning, so a getter called right after sees the new value. Single-value getters return an
 * empty string when nothing was stored. The set methods go through SharedPreferencesHandler, which
 * joins and splits on |.
 */
package com.velvilia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class AdvertsUtil {
	/**
	 * 开屏广告
	 * @param ctx
	 * @param imgurl
	 */
	public static void setMainAdvert(Context ctx, String imgurl) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // This key is shared with getMainAdvert; renaming either side loses the stored value.
        ed.putString("redwine_main_url", imgurl);
        ed.commit();
	}
	/**
	 * 开屏广告
	 * @param ctx
	 */
	public static String getMainAdvert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // An empty string means no splash image was saved.
        return settings.getString("redwine_main_url", "");
	}
	
	/**
	 * 跳转地址（上）
	 * @param ctx
	 * @param adress
	 */
	public static void setAppAddress(Context ctx, String adress) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // Stored apart from the splash image, under its own key, which getAppAddress reads.
        ed.putString("redwine_appaddress_url", adress);
        ed.commit();
	}
	
	/**
	 * 跳转地址（上）
	 * @param ctx
	 */
	public static String getAppAddress(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_appaddress_url", "");
	}
	
	/**
	 * 大图
	 * @param ctx
	 * @param img
	 */
	public static void setInner1Advert(Context ctx, String img) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // Image keys follow redwine_innerN_url and target keys redwine_innerN_tar_url for N from 1
        // to 3, so each image pairs with its target only by that number.
        ed.putString("redwine_inner1_url", img);
        ed.commit();
	}
	/**
	 * 大图广告
	 * @param ctx
	 */
	public static String getInner1Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // An unset key and a saved empty string both come back as an empty string.
        return settings.getString("redwine_inner1_url", "");
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 * @param url
	 */
	public static void setInnerTar1Advert(Context ctx, String url) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // Saved in a separate commit from its image, so the two values are not written together.
        ed.putString("redwine_inner1_tar_url", url);
        ed.commit();
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 */
	public static String getInnerTar1Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_inner1_tar_url", "");
	}
	
	
	/**
	 * 大图
	 * @param ctx
	 * @param img
	 */
	public static void setInner2Advert(Context ctx, String img) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("redwine_inner2_url", img);
        // Overwrites any earlier slot 2 image; each key holds one value.
        ed.commit();
	}
	/**
	 * 大图广告
	 * @param ctx
	 */
	public static String getInner2Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_inner2_url", "");
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 * @param url
	 */
	public static void setInnerTar2Advert(Context ctx, String url) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("redwine_inner2_tar_url", url);
        ed.commit();
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 */
	public static String getInnerTar2Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_inner2_tar_url", "");
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 * @param url
	 */
	public static void setInnerTar3Advert(Context ctx, String url) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("redwine_inner3_tar_url", url);
        ed.commit();
	}
	
	/**
	 * 大图跳转
	 * @param ctx
	 */
	public static String getInnerTar3Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_inner3_tar_url", "");
	}
	
	/**
	 * 大图
	 * @param ctx
	 * @param img
	 */
	public static void setInner3Advert(Context ctx, String img) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("redwine_inner3_url", img);
        // Follows the same commit-per-call pattern, so saving a slot's image and target takes two
        // writes.
        ed.commit();
	}
	/**
	 * 大图广告
	 * @param ctx
	 */
	public static String getInner3Advert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("redwine_inner3_url", "");
	}
	
	
	/**
	 * 图标广告
	 * @param ctx
	 * @param imgurls
	 */
	public static void setInnerAdvert(Context ctx, Set<String> imgurls) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // A null or empty set writes nothing, so the icon list stored before stays in place.
        SharedPreferencesHandler.putStringSet(ed, "redwine_inner_adverts_url", imgurls);
        ed.commit();
	}
	
	/**
	 * 图标广告
	 * @param ctx
	 */
	public static Set<String> getInnerAdvert(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A fresh HashSet is passed on each call, so each caller gets its own set; entries come
        // back in HashSet order, not the order they were saved in.
        return SharedPreferencesHandler.getStringSet(settings, "redwine_inner_adverts_url", new HashSet<String>());
	}
	
	/**
	 * 图标跳转
	 * @param ctx
	 * @param urls
	 */
	public static void setInnerAdvertTar(Context ctx, Set<String> urls) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = settings.edit();
        // Stored as its own joined string; nothing ties an entry here to an entry in the icon
        // image set.
        SharedPreferencesHandler.putStringSet(ed, "redwine_inner_adverts_tar_url", urls);
        ed.commit();
	}
	
	/**
	 * 图标跳转
	 * @param ctx
	 */
	public static Set<String> getInnerAdvertTar(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A value that contains | comes back split into several entries, because | is the
        // separator.
        return SharedPreferencesHandler.getStringSet(settings, "redwine_inner_adverts_tar_url", new HashSet<String>());
	}
}
