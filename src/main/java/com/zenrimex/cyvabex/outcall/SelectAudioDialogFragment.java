/*
 * A dialog that lists audio output options and reports the user's choice through an RxJava
 * PublishSubject. Its arguments supply the option values, the currently selected value and the
 * Bluetooth device names. initViews builds a theme-dependent icon table and binds the inner
 * adapter. Each option value indexes both the label and icon tables. A click emits the tapped
 * value and dismisses the dialog, and every dismissal completes the subject.
 */
package com.zenrimex.cyvabex.outcall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.dialog.BaseConfFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioDialogFragment extends BaseConfFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Supplied by the caller through setResultSubject. While it is null, clicks and dismissals
     * emit nothing.
     */
    private io.reactivex.subjects.PublishSubject<Integer> resultSubject;

    /**
     * Labels for option values 0 to 2, indexed directly by the value; value 3 is labelled from
     * bluetoothNames instead.
     */
    private static final int[] audioLabelIds = new int[]{
            R.string.firstAudioLabel,
            R.string.secondAudioLabel,
            R.string.thirdAudioLabel,
    };

    /**
     * The field is static, so every instance shares it, and each onActivityCreated replaces it
     * with the latest arguments.
     */
    private static ArrayList<String> bluetoothNames;
    private int selectedAudio;
    private ArrayList<Integer> audioOptions;
    private int[] audioIconIds;

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentSelectAudio;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        bluetoothNames = getArguments().getStringArrayList("extra_bluetooth_name_list");
        selectedAudio = getArguments().getInt("extra_audio_selected");
        audioOptions = getArguments().getIntegerArrayList("extra_audio_array");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Icons are resolved from theme attributes and indexed by option value, with index 3 for
        // Bluetooth. For example, option 1 uses the secondAudioIcon attribute.
        audioIconIds = new int[]{
                ColorUtils2.getResourceId(requireContext(), R.attr.firstAudioIcon),
                ColorUtils2.getResourceId(requireContext(), R.attr.secondAudioIcon),
                ColorUtils2.getResourceId(requireContext(), R.attr.thirdAudioIcon),
                ColorUtils2.getResourceId(requireContext(), R.attr.bluetoothAudioIcon)
        };
        recyclerView.setLayoutManager(new FixLinearLayoutManager(requireContext()));
        AudioOptionAdapter adapter = new AudioOptionAdapter(audioOptions);
        adapter.setOnItemClickListener(this);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public String getPageName() {
        return "selectAudio";
    }

    @OnClick(R.id.lyDismiss)
    void lyDismiss() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after any dismissal, including the one onItemClick triggers, so subscribers
        // receive the chosen value before completion.
        if (resultSubject != null) {
            resultSubject.onComplete();
        }
    }

    public io.reactivex.subjects.PublishSubject<Integer> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<Integer> resultSubject) {
        this.resultSubject = resultSubject;
    }

    private void emitResult(int postRemove) {
        if (resultSubject != null) {
            resultSubject.onNext(postRemove);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The list position is mapped to its option value. For example, options [0, 3] with a tap
        // at position 1 emit 3, not 1.
        emitResult(audioOptions.get(position));
        dismiss();
    }

    class AudioOptionAdapter extends BaseQuickAdapter {

        AudioOptionAdapter(List<Integer> audioOptions) {
            super(R.layout.itemSelectAudio, audioOptions);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem(holder, (Integer) item);
        }

        /**
         * An option value above 3 has no icon entry, and a value above 2 that is not 3 has no
         * label entry.
         */
        protected void bindItem(BaseViewHolder holder, Integer item) {
            // option 3 is labelled with the first Bluetooth device name
            holder
                    .setText(R.id.tvAudioName, item == 3 ? bluetoothNames.get(0) : getString(audioLabelIds[item]))
                    .setChecked(R.id.cbAudioChecked, item == selectedAudio);
            // When the device check says to skip tinting, the raw theme icon is shown; otherwise
            // the icon is tinted with audioIconTint before display.
            if (DeviceUtils.shouldSkipIconTint()) {
                holder.setImageResource(R.id.ivAudioIcon, audioIconIds[item]);
            } else {
                holder.setImageDrawable(
                        R.id.ivAudioIcon,
                        DrawableUtils.tintDrawableCopy(
                                ContextCompat.getDrawable(requireContext(), audioIconIds[item]),
                                ContextCompat.getColor(requireContext(), R.color.audioIconTint)
                        )
                );
            }
        }
    }

}
