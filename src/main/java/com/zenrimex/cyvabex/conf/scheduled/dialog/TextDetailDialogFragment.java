/*
 * Shows the string passed in the arguments under "extra_content" in a cancelable dialog, and
 * dismisses the dialog when that text is tapped. When the view is torn down, the fragment emits
 * true to an optional subject and completes it. A caller that wants this result must set the
 * subject before the view is destroyed.
 */
package com.zenrimex.cyvabex.conf.scheduled.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.cyvabex.R;

import io.reactivex.subjects.PublishSubject;

public class TextDetailDialogFragment extends BaseDialogFragment {
    @BindView(R.id.text_content)
    TextView mContent;

    private PublishSubject<Boolean> resultSubject;

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_text_detail;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment has no arguments; a
        // missing key shows an empty text, because setText treats null as empty.
        mContent.setText(requireArguments().getString("extra_content"));
    }

    @OnClick(R.id.text_content)
    void onContent() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Runs before super, so the result goes out on every teardown of the view, whether it
        // follows the tap or a cancel.
        notifyResult(true);
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        return "";
    }

    public PublishSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(PublishSubject<Boolean> resultSubject) {
        this.resultSubject = resultSubject;
    }

    private void notifyResult(boolean result) {
        // With no subject set, the result is dropped.
        if (resultSubject != null) {
            resultSubject.onNext(result);
            resultSubject.onComplete();
        }
    }
}
