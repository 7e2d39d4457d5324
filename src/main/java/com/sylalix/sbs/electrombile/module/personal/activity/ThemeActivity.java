/*
 * Previews one of three skin themes and applies it on request. initViews reads the "themeId" extra
 * (default 1) and the "isUse" flag, then fills the preview images and theme name. When the theme
 * is already in use, it also turns the submit button into a disabled "in use" state. themeId is
 * kept in a field so the click handler applies the same theme that was previewed. Theme 1 restores
 * the skin library's default theme, while 2 and 3 load a named skin file through a listener; each
 * success path records the theme number in StaticVariable and ends with setThemeBtn.
 */
package com.sylalix.sbs.electrombile.module.personal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.base.BaseActivity;
import com.sylalix.sbs.electrombile.view.ShangshabanChangeTextSpaceView;

import skin.support.SkinCompatManager;

public class ThemeActivity extends BaseActivity {


    @BindView(R.id.ivBack)
    ImageButton ivBack;
    @BindView(R.id.tvTitle)
    ShangshabanChangeTextSpaceView tvTitle;
    @BindView(R.id.iv_theme_bg)
    ImageView ivThemeBg;
    @BindView(R.id.tv_theme_name)
    TextView tvThemeName;
    @BindView(R.id.btn_theme_submit)
    Button btnThemeSubmit;
    @BindView(R.id.iv_theme_effect)
    ImageView ivThemeEffect;
    /**
     * Set once in initTheme from the intent; onViewClicked switches on it, so the extra must be
     * read before any click is handled.
     */
    private int themeId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initViews() {
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.details_on_the_skin));
        initTheme();
    }

    private void initTheme() {
        // A missing extra falls back to theme 1; values other than 1 to 3 leave the preview views
        // as the layout defines them.
        themeId = getIntent().getIntExtra("themeId", 1);
        // Any non-zero value marks the theme as current, e.g. isUse=1 shows the disabled "in use"
        // button before the user can tap it.
        int isUse = getIntent().getIntExtra("isUse", 0);

        switch (themeId) {
            case 1:
                ivThemeBg.setImageResource(R.drawable.ic_official_green_xiao);
                ivThemeEffect.setImageResource(R.drawable.ic_official_green);
                tvThemeName.setText(getString(R.string.official_green));
                break;
            case 2:
                ivThemeBg.setImageResource(R.drawable.ic_violet_xiao);
                ivThemeEffect.setImageResource(R.drawable.ic_violet);
                tvThemeName.setText(getString(R.string.high_cold_hpurple));
                break;
            case 3:
                ivThemeBg.setImageResource(R.drawable.ic_e_xiu_xiao);
                ivThemeEffect.setImageResource(R.drawable.ic_e_xiu);
                tvThemeName.setText(getString(R.string.e_blue));
                break;
            default:
                break;
        }
        if (isUse != 0) {
            setThemeBtn();
        }

    }

    /**
     * Gives the submit button its "in use" look: the in-use label, opaque grey ARGB text, the
     * disabled background drawable, and no click handling. Called both at start-up and after a
     * successful switch, so the screen cannot reapply the theme it has just set.
     */
    private void setThemeBtn() {
        btnThemeSubmit.setText(getString(R.string.in_the_use));
        btnThemeSubmit.setTextColor(0xFF909090);
        btnThemeSubmit.setBackground(getResources().getDrawable(R.drawable.bg_button_theme_false));
        btnThemeSubmit.setClickable(false);

    }

    @Override
    protected void loadData() {
    }


    @OnClick({R.id.btn_theme_submit, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.btn_theme_submit:
                // Blocks repeat taps while a switch is in progress; only the two failure callbacks
                // make the button clickable again.
                view.setClickable(false);
                switch (themeId) {
                    case 1:
                        // Theme 1 needs no skin file, and the default is restored without a
                        // listener, so the success steps below run unconditionally.
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                        StaticVariable.setThemeType(1);
                        // The title view is only used to post the runnable onto the main thread;
                        // 500 ms later the button shows "in use" and a success toast appears.
                        tvTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setThemeBtn();
                                Toast.makeText(ThemeActivity.this, getString(R.string.switch_theme_success), Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
                        break;
                    case 2:
                        // The outcome arrives through the listener rather than as a return value,
                        // so state changes happen only in onSuccess or onFailed.
                        SkinCompatManager.getInstance().loadSkin("skin-violet.skin",
                                new SkinCompatManager.SkinLoaderListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The theme number is recorded only after the library
                                        // reports success, keeping StaticVariable in step with the
                                        // skin that was actually applied.
                                        StaticVariable.setThemeType(2);
                                        Toast.makeText(ThemeActivity.this, getString(R.string.switch_theme_success), Toast.LENGTH_SHORT).show();

                                        setThemeBtn();
                                    }

                                    @Override
                                    public void onFailed(String errMsg) {
                                        // Shows the library's error text as given and re-enables
                                        // the button so the user can retry.
                                        Toast.makeText(ThemeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                        btnThemeSubmit.setClickable(true);
                                    }
                                });
                        break;
                    case 3:
                        // Same flow as theme 2 with a different skin file; success records 3.
                        SkinCompatManager.getInstance().loadSkin("skin-e-xiu.skin",
                                new SkinCompatManager.SkinLoaderListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                        StaticVariable.setThemeType(3);
                                        Toast.makeText(ThemeActivity.this, getString(R.string.switch_theme_success), Toast.LENGTH_SHORT).show();
                                        setThemeBtn();
                                    }

                                    @Override
                                    public void onFailed(String errMsg) {
                                        Toast.makeText(ThemeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                        btnThemeSubmit.setClickable(true);
                                    }
                                });
                        break;
                    default:
                        break;
                }
                break;
            case R.id.ivBack:
                // Closes the screen without applying anything.
                finish();
                break;
        }
    }
}
