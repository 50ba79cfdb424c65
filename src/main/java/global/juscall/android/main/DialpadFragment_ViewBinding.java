/*
 * Connects DialpadFragment to its layout. The constructor looks up each required view in source,
 * stores typed references in the fragment's fields, and attaches listeners that forward clicks to
 * fragment methods. Delete and the 0 key also get long-click handlers. Views carrying listeners
 * are kept in this object's fields. unbind, allowed once, clears both the fragment's fields and
 * these references.
 */
package global.juscall.android.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.DigitsEditText;
import com.cyvabex.R;

public class DialpadFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is what makes a second unbind throw.
     */
    private DialpadFragment target;
    /**
     * One reference per view given a listener, kept only so unbind can release it.
     */
    private View deleteView,nameView,poundKeyView,starKeyView,countryView,outCallView,voiceCallView,videoCallView,key0View,key1View,key2View,key3View,key4View,key5View,key6View,key7View,key8View,key9View;

    /**
     * Source must contain every view id used here. The required lookups in Utils throw
     * IllegalStateException, naming the quoted field or method, when a view is missing or has the
     * wrong type.
     */
    public DialpadFragment_ViewBinding(DialpadFragment target, View source) {
        this.target = target;
        target.mLayoutInput = Utils.findRequiredViewAsType(source, R.id.dialpad_layout_input, "field 'mLayoutInput'", RelativeLayout.class);
        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.keyboard_layout, "field 'mParentLayout'", RelativeLayout.class);
        target.mEdtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.dialpad_txt, "field 'mEdtPhoneNumber'", DigitsEditText.class);
        target.mTvPriceCountry = Utils.findRequiredViewAsType(source, R.id.dialpad_country, "field 'mTvPriceCountry'", TextView.class);
        // Looked up untyped first because the same view is both the typed mTvName field and a
        // click target.
        View tvName = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvName' and method 'onClickName'");
        target.mTvName = Utils.castView(tvName, R.id.tv_name, "field 'mTvName'", TextView.class);
        nameView = tvName;
        // ButterKnife's debouncing listener drops a click that arrives before the main thread has
        // run the re-enable step posted by the previous one. The guard is shared by all such
        // listeners, so two keys tapped in the same moment count once.
        tvName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickName();
            }
        });
        target.mIvFlag = Utils.findRequiredViewAsType(source, R.id.dialpad_flag, "field 'mIvFlag'", ImageView.class);
        // Delete shares onClickDialpad with the digit, star and pound keys, so that handler has
        // only the passed view to tell them apart.
        View deleteButton = Utils.findRequiredView(source, R.id.dialpad_delete, "field 'mIvDelete', method 'onClickDialpad', and method 'clearNumber'");
        target.mIvDelete = Utils.castView(deleteButton, R.id.dialpad_delete, "field 'mIvDelete'", ImageView.class);
        deleteView = deleteButton;
        deleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        // A long press calls clearNumber, and its return value tells Android whether the press was
        // consumed; when it is true, no click follows.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.clearNumber();
            }
        });
        View countryLayout;
        // Stored as a plain View because the fragment field needs no cast.
        countryView = countryLayout = Utils.findRequiredView(source, R.id.dialpad_layout_country, "field 'mViewCountry' and method 'startCountryListActivity'");
        target.mViewCountry = countryLayout;
        countryLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startCountryListActivity();
            }
        });
        View voiceFab;
        // Voice and video buttons both call onClickVoiceVideoFab with their own view, which is all
        // the handler gets to tell them apart.
        voiceCallView = voiceFab = Utils.findRequiredView(source, R.id.fab_voice, "field 'mVoiceCallFab' and method 'onClickVoiceVideoFab'");
        target.mVoiceCallFab = Utils.castView(voiceFab, R.id.fab_voice, "field 'mVoiceCallFab'", ImageView.class);
        voiceFab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickVoiceVideoFab(v);
            }
        });
        View tmpView;
        videoCallView = tmpView = Utils.findRequiredView(source, R.id.fab_video, "field 'mVideoCallFab' and method 'onClickVoiceVideoFab'");
        target.mVideoCallFab = Utils.castView(tmpView, R.id.fab_video, "field 'mVideoCallFab'", ImageView.class);
        tmpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickVoiceVideoFab(v);
            }
        });
        View outFab;
        // The out-call handler takes no view argument.
        outCallView = outFab = Utils.findRequiredView(source, R.id.fab_out, "field 'mOutCallFab' and method 'onClickOutFab'");
        target.mOutCallFab = Utils.castView(outFab, R.id.fab_out, "field 'mOutCallFab'", ImageView.class);
        outFab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOutFab();
            }
        });
        // Key 0 also reports long presses through keyPressPlus, whose return value decides whether
        // the press is consumed.
        View key0 = Utils.findRequiredView(source, R.id.dialpad_0, "method 'onClickDialpad' and method 'keyPressPlus'");
        key0View = key0;
        key0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        key0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.keyPressPlus();
            }
        });
        // Keys 1 to 9 differ only in id and kept reference; each forwards its view to
        // onClickDialpad.
        View key1 = Utils.findRequiredView(source, R.id.dialpad_1, "method 'onClickDialpad'");
        key1View = key1;
        key1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key2 = Utils.findRequiredView(source, R.id.dialpad_2, "method 'onClickDialpad'");
        key2View = key2;
        key2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key3 = Utils.findRequiredView(source, R.id.dialpad_3, "method 'onClickDialpad'");
        key3View = key3;
        key3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key4 = Utils.findRequiredView(source, R.id.dialpad_4, "method 'onClickDialpad'");
        key4View = key4;
        key4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key5 = Utils.findRequiredView(source, R.id.dialpad_5, "method 'onClickDialpad'");
        key5View = key5;
        key5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key6 = Utils.findRequiredView(source, R.id.dialpad_6, "method 'onClickDialpad'");
        key6View = key6;
        key6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key7 = Utils.findRequiredView(source, R.id.dialpad_7, "method 'onClickDialpad'");
        key7View = key7;
        key7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key8 = Utils.findRequiredView(source, R.id.dialpad_8, "method 'onClickDialpad'");
        key8View = key8;
        key8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        View key9 = Utils.findRequiredView(source, R.id.dialpad_9, "method 'onClickDialpad'");
        key9View = key9;
        key9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        // Star and pound are held only by this binding, not by the fragment.
        starKeyView = Utils.findRequiredView(source, R.id.dialpad_star, "method 'onClickDialpad'");
        starKeyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
        poundKeyView = Utils.findRequiredView(source, R.id.dialpad_pound, "method 'onClickDialpad'");
        poundKeyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDialpad(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and nulled before anything else, so a repeated call finds null and
        // throws rather than clearing twice.
        DialpadFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Afterwards the fragment no longer holds any of the layout's views.
        target.mLayoutInput = null;
        target.mParentLayout = null;
        target.mEdtPhoneNumber = null;
        target.mTvPriceCountry = null;
        target.mTvName = null;
        target.mIvFlag = null;
        target.mIvDelete = null;
        target.mViewCountry = null;
        target.mVoiceCallFab = null;
        target.mVideoCallFab = null;
        target.mOutCallFab = null;

        deleteView = null;
        nameView = null;
        poundKeyView = null;
        starKeyView = null;
        countryView = null;
        outCallView = null;
        voiceCallView = null;
        videoCallView = null;
        key0View = null;
        key1View = null;
        key2View = null;
        key3View = null;
        key4View = null;
        key5View = null;
        key6View = null;
        key7View = null;
        key8View = null;
        key9View = null;
    }
}
