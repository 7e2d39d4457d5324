// Stand-in for the PictureSelector library (served only for AndroidX): opens the system gallery or camera and reads back the picked image.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, true);
    }

    /** 结果里只有一张图：file 地址取文件路径，其他地址取地址串；没有地址时路径为空串 */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The list always holds exactly one item, even when data is null, unlike the library,
        // which returns an empty list when nothing was selected.
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        String path = "";
        if (uri != null) {
            path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        }
        result.add(new LocalMedia(path));
        return result;
    }
}
