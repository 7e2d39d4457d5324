/*
 * Loads images into ImageViews through Glide and clears Glide's caches. Every loadBitmap overload
 * applies the same options: center crop, with drawableId shown both while loading and on failure.
 * The overloads differ only in what is passed to Glide.with, which ties the request to a Context,
 * Activity, FragmentActivity, or a framework or support Fragment. One overload loads from a File
 * instead of a URL string. deleteMemory and deleteDisk clear Glide's in-memory and on-disk caches.
 */
package com.sylalix.sbs.electrombile.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sylalix.sbs.electrombile.base.MyApplication;

import java.io.File;

public class GlideUtils {
    /**
     * With a plain Context, the request is bound to an Activity lifecycle only if that Context is
     * one. An application Context keeps the request alive regardless of any screen.
     */
    public static void loadBitmap(Context content, String url, ImageView imageView, int drawableId) {
                Glide.with(content)
                        .load(url)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(drawableId)
                                .error(drawableId))
                        .into(imageView);

    }
    /**
     * Binding to an Activity lets Glide pause and cancel the request along with that Activity's
     * lifecycle.
     */
    public static void loadBitmap(Activity content, String url, ImageView imageView, int drawableId) {
                Glide.with(content)
                        .load(url)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(drawableId)
                                .error(drawableId))
                        .into(imageView);

    }
    public static void loadBitmap(FragmentActivity content, String url, ImageView imageView, int drawableId) {
        Glide.with(content)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(drawableId)
                        .error(drawableId))
                .into(imageView);

    }
    /**
     * Framework android.app.Fragment overload; the request follows that fragment's lifecycle.
     */
    public static void loadBitmap(Fragment content, String url, ImageView imageView, int drawableId) {
        Glide.with(content)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(drawableId)
                        .error(drawableId))
                .into(imageView);

    }

    /**
     * Support-library Fragment overload, a separate type from the framework Fragment above.
     */
    public static void loadBitmap(android.support.v4.app.Fragment content, String url, ImageView imageView, int drawableId) {
        Glide.with(content)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(drawableId)
                        .error(drawableId))
                .into(imageView);

    }

    /**
     * Loads a local file instead of a URL, with the same crop and placeholder options.
     */
    public static void loadBitmap(Activity content, File urlFile, ImageView imageView, int drawableId) {
        Glide.with(content)
                .load(urlFile)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(drawableId)
                        .error(drawableId))
                .into(imageView);

    }

    /*清理内存中的缓存*/
    public static void deleteMemory(Context context){
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(context).clearMemory();
    }

    /*清理磁盘上的缓存*/
    public static void deleteDisk() {
        //这个方法必须在子线程中执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a fresh thread, so deleteDisk returns before the disk cache is cleared.
                // The application instance is used so the thread holds no caller context.
                Glide.get(MyApplication.getInstance()).clearDiskCache();
            }
        }).start();
    }
}
