package com.wyt.searchbox;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.xgx.qzparking.R;
import com.wyt.searchbox.custom.IOnSearchClickListener;

/**
 * Stand-in for the searchbox library's SearchFragment (the library isn't served by any registry):
 * a dialog with a text field (R.id.et_search) and a search button (R.id.tv_search, layout
 * R.layout.layout_searchbox); the button hands the trimmed keyword to the listener and closes.
 */
public class SearchFragment extends DialogFragment {
    private IOnSearchClickListener onSearchClickListener;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public void setOnSearchClickListener(IOnSearchClickListener listener) {
        this.onSearchClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_searchbox, container, false);
        final EditText search = (EditText) view.findViewById(R.id.et_search);
        view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = search.getText().toString().trim();
                dismiss();
                if (onSearchClickListener != null) {
                    onSearchClickListener.OnSearchClick(keyword);
                }
            }
        });
        return view;
    }
}
