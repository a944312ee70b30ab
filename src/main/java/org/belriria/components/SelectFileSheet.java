package org.belriria.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

/**
 * A bottom sheet inflated from lay_sheet_select_file. It keeps the activity given at construction
 * and uses it (its own activity when the system recreated it) to look up the label font.
 */
public class SelectFileSheet extends BottomSheetDialogFragment {
    private final FragmentActivity page;

    /** The system recreates the sheet with this; the font then comes from its activity. */
    public SelectFileSheet() {
        this(null);
    }

    public SelectFileSheet(FragmentActivity page) {
        super();
        this.page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_sheet_select_file, container, false);
        // The label font is applied to every view in the inflated tree before initViews runs.
        ConfigurationUtils.initTypefaces((ViewGroup) view, ConfigurationUtils.getLabelFont(page != null ? page : requireActivity()));
        initViews(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    private void initViews(View view) {

    }
}
