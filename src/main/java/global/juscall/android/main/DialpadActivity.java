/*
 * Dialpad screen, started with launch. Its overrides give the base activity the activity_dialpad
 * layout, an empty title, a log tag and Realm turned off. After the base onCreate has run, it
 * moves the bound toolbar down by the height of the status bar.
 */
package global.juscall.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.R;

public class DialpadActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * The intent only names this class and carries no extras or flags.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DialpadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dialpad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top margin is set to the status bar height, so the toolbar starts just below the
        // area the status bar covers. Below API 19 the margin from the layout is kept.
        if (AndroidVersion.isApi19OrLater()) {
            // The toolbar's own params are kept, so its width, height and other margins from
            // the layout stay. Only the top margin is set.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            lp.topMargin = StatusBarUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(lp);
        }
    }

    @Override
    protected String getTitleText() {
        // An empty string is returned, so this screen shows no title text.
        return "";
    }

    @Override
    protected boolean usesRealm() {
        // Returns false, which tells the base activity that this screen does not use Realm.
        return false;
    }

    @Override
    public String getLogTag() {
        return "DialpadActivity";
    }
}
