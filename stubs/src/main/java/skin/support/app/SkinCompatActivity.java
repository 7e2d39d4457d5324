// Stand-in for the skin-support 1.x library (not served here): skinnable activity base, a plain AppCompatActivity here.
package skin.support.app;

import android.support.v7.app.AppCompatActivity;

public class SkinCompatActivity extends AppCompatActivity {
}
