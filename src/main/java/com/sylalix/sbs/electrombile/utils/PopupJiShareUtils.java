/*
 * Building an instance inflates a full-width popup of share buttons and shows it at the bottom of
 * the parent's window right away, so the caller does not call show. Each button passes the
 * caller's url and message to the JShare SDK for one platform under a fixed title, then dismisses
 * the popup. The QQ and QZone buttons send iconurl as a remote image URL. The two WeChat buttons
 * instead attach a bitmap decoded from a bundled drawable. The context field outlives the
 * constructor because the WeChat path decodes resources later and the error callback shows a
 * toast.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sylalix.sbs.electrombile.R;

import java.util.HashMap;

public class PopupJiShareUtils {
    Context context=null;
    private final PopupWindow pop;
    private Bitmap image;

    public PopupJiShareUtils(final Context context, View parent, final String url, final String message, final String iconurl) {
        this.context = context;
        pop = new PopupWindow(context);
        //引入自定义的弹出窗口布局
        View view = LayoutInflater.from(context).inflate(R.layout.details_share, null);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//这里设置宽高是控制弹出的具体大小
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow only dismisses on an outside touch when it has a background, so an empty
        // BitmapDrawable is set to make setOutsideTouchable take effect.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup receive the back key and keeps touches from reaching the window
        // underneath while it is open.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        //这里使用到我们上面定义好的弹出布局
        pop.setContentView(view);

         view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 pop.dismiss();
             }
         });
        view.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is the fixed literal here and in the three other handlers; only url
                // and message come from the caller.
                sharewx(Wechat.Name,"智锂狗",url, message, iconurl);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.share_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharewx(WechatMoments.Name,"智锂狗",url, message, iconurl);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(QQ.Name,"智锂狗",url, message, iconurl);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.share_qqkj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(QZone.Name,"智锂狗",url, message, iconurl);
                pop.dismiss();
            }
        });
        // Anchored to the bottom edge of the parent's window with zero offsets; parent must
        // already be attached to a window, because showAtLocation uses its window token.
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Used for QQ and QZone. The image argument is handed to the SDK as a URL string for the
     * target platform to fetch, and nothing is downloaded here.
     */
    private void share(String platform, String mtitle,String url, String message, String image) {
        final ShareParams shareParams = new ShareParams();
        // 分享类型：网页
        shareParams.setShareType(3);
        shareParams.setText(message);
        shareParams.setTitle(mtitle);
        shareParams.setUrl(url);
        shareParams.setImageUrl(image);
        JShareInterface.share(platform, shareParams, new sharecallback());
    }
    /**
     * Used for WeChat and Moments. The thumbnail is the bitmap decoded from R.drawable.blackicon
     * on every call, and the image URL parameter is not read.
     */
    private void sharewx(String platform, String mtitle,String url, String message, String image) {
        final ShareParams shareParams = new ShareParams();
        // 分享类型：网页
        shareParams.setShareType(3);
        shareParams.setText(message);
        shareParams.setTitle(mtitle);
        shareParams.setUrl(url);
        shareParams.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.blackicon));
        JShareInterface.share(platform, shareParams, new sharecallback());
    }
    //分享成功失败回调
    private class sharecallback implements PlatActionListener {

        /**
         * A new listener is created for each share. As an inner class it reads the outer context
         * for the toast. Completion and cancel are no-ops, so the user sees feedback only for the
         * one error case below.
         */
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
            // The match is on the exact message text: any other error, or the same failure worded
            // differently, produces no feedback.
            if ("not install app".equals(throwable.getMessage())) {
                ToastUtil.show(context, "未安装该应用,请安装后再试");
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    }

    /**
     * 根据图片地址加载Bitmap并保存到 image
     * @param path 图片地址
     */
    private void returnBitmap(String path){
        // Glide loads asynchronously, so the image field is assigned only later on the ready
        // callback and stays at its previous value until then.
        Glide.with(context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                image = resource;
            }
        });
    }
}
