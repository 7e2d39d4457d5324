// Stand-in for the JShare SDK (not served; native): what is to be shared.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/**
 * The values are stored but never read, because share() here fails without using its params.
 */
public class ShareParams {
    private int shareType;
    private String text;
    private String title;
    private String url;
    private String imageUrl;
    private Bitmap imageData;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
