/*
 * Confirmation dialog for deletes. newInstance builds it with an empty arguments bundle, and the
 * caller shows it and then hands it a callback. The caller does the actual deletion; this class
 * only reports which button was tapped. ButterKnife binds the two buttons in onCreateView, so
 * their listeners are attached in onViewCreated, which runs after binding.
 */
package com.talnevo.videoextractor.uis.delete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.videoextractor.R;

/**
 * Asks before deleting. Delete reports to the callback set through setCallback, then closes;
 * cancel only closes.
 */
public class DialogDeleteItem extends DialogFragment {
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvDelete)
    TextView tvDelete;

    /**
     * Null until setCallback is called; with no callback, Delete just closes like Cancel. It is a
     * plain field, so it lives only in this instance.
     */
    private IDeleteDialogCallback mCallback;

    public static DialogDeleteItem newInstance() {
        Bundle args = new Bundle();
        // Nothing is stored in the arguments; the only input is the callback passed in afterwards.
        DialogDeleteItem fragment = new DialogDeleteItem();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(IDeleteDialogCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, since the dialog window hosts the view.
        View view = inflater.inflate(R.layout.dialog_delete_item, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestWindowFeature has to run before the dialog's content is set, which
            // DialogFragment does after this method returns. Both window calls are skipped when
            // there is no dialog or window.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_layout);
        }
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvCancel.setOnClickListener(v -> dismiss());
        tvDelete.setOnClickListener(v -> {
            // The callback runs first; dismiss does nothing if the callback already closed the
            // dialog.
            if (mCallback != null) {
                mCallback.onDialogDelete();
            }
            dismiss();
        });
    }

    public interface IDeleteDialogCallback {
        void onDialogDelete();
    }
}
