// Stand-in for the skin-support-design 1.x library (not served here): its init only needs to be accepted.
package skin.support.design;

import android.content.Context;

public class SkinMaterialManager {
    private static SkinMaterialManager sInstance;

    public static SkinMaterialManager init(Context context) {
        if (sInstance == null) {
            sInstance = new SkinMaterialManager();
        }
        return sInstance;
    }
}
