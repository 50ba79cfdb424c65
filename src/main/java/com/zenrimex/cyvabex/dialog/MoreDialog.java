package com.zenrimex.cyvabex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetAdapterFunction;
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction;

/**
 * A bottom sheet of choices: an optional header over a list, both made by the functions in its
 * arguments ("extra_header", "extra_adapter"). The chosen item id is handed back as the fragment
 * result "more_dialog" under "item_id".
 */
public class MoreDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        SingleChoiceGetHeaderViewFunction headerFunction = args == null ? null : args.getParcelable("extra_header");
        SingleChoiceGetAdapterFunction adapterFunction = args == null ? null : args.getParcelable("extra_adapter");
        View header = headerFunction == null ? null : headerFunction.createHeaderView(this);
        if (header != null) {
            root.addView(header);
        }
        RecyclerView.Adapter<?> adapter = adapterFunction == null ? null : adapterFunction.createAdapter(this);
        if (adapter != null) {
            RecyclerView list = new RecyclerView(requireContext());
            list.setLayoutManager(new LinearLayoutManager(requireContext()));
            list.setAdapter(adapter);
            root.addView(list);
        }
        return root;
    }

    /**
     * Hands the chosen item back and closes the sheet.
     */
    public void onItemSelected(int itemId) {
        Bundle result = new Bundle();
        result.putInt("item_id", itemId);
        getParentFragmentManager().setFragmentResult("more_dialog", result);
        dismissAllowingStateLoss();
    }
}
