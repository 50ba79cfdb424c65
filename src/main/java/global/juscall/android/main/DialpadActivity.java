package global.juscall.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.R;

public class DialpadActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DialpadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int applyCutoutMode() {
        return R.layout.activity_dialpad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and later the toolbar is pushed down by the status bar height.
        if (AndroidVersion.isApi19OrLater()) {
            // These params replace the toolbar's own, so its width, height and other margins from
            // the layout are lost. Only the top margin is set.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = StatusBarUtils.getStatusBarHeight((Context) this);
            toolbar.setLayoutParams(lp);
        }
    }

    @Override
    protected String applyStatusBarStyle() {
        return "";
    }

    @Override
    protected boolean hideSystemUi() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "DialpadActivity";
    }
}
