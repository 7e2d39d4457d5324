// Stand-in for the skin-support 1.x library (not served here): remembers which skin asset is in use; it restyles no views.
package skin.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;

public class SkinCompatManager {
    private static final String PREFS = "skin_support";
    private static final String KEY_SKIN = "skin_name";
    private static volatile SkinCompatManager sInstance;

    private final Context mAppContext;

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private SkinCompatManager(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SkinCompatManager init(Context context) {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager(context);
                }
            }
        }
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** 重新使用上次记下的皮肤 */
    public void loadSkin() {
        String name = prefs().getString(KEY_SKIN, "");
        if (!TextUtils.isEmpty(name)) {
            loadSkin(name, null);
        }
    }

    /** 皮肤文件在 assets 的 skins/ 目录(或根目录)里才算加载成功 */
    public void loadSkin(String skinName, SkinLoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // Unlike skin-support, which loads the skin on a background task and tells the listener
        // when it finishes, this stub only checks that the file name is listed in assets and
        // reports at once on the calling thread.
        if (!TextUtils.isEmpty(skinName) && (inAssets("skins", skinName) || inAssets("", skinName))) {
            prefs().edit().putString(KEY_SKIN, skinName).apply();
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (listener != null) {
            listener.onFailed("皮肤资源获取失败");
        }
    }

    public void restoreDefaultTheme() {
        prefs().edit().remove(KEY_SKIN).apply();
    }

    private boolean inAssets(String dir, String name) {
        try {
            String[] files = mAppContext.getAssets().list(dir);
            return files != null && Arrays.asList(files).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
