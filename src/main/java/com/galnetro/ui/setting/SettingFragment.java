/*
 * Fills the settings tab from the QApp held by the activity's application, and rewrites the
 * activity's shared toolbar (title, icon and exit button) for this tab.
 */
package com.galnetro.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galnetro.R;
import com.galnetro.bean.QApp;
import com.galnetro.databinding.FragmentSettingBinding;

/**
 * The settings tab: shows the app data's aboutAd HTML text.
 */
public class SettingFragment extends Fragment {

    private FragmentSettingBinding binding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentSettingBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        QApp qApp = (QApp) requireActivity().getApplication();
        // Loads the text as inline HTML data, not as a URL. The value QApp holds when the view is
        // created is what appears, so later changes to aboutAd show only after the view is
        // rebuilt.
        binding.webview.loadDataWithBaseURL(null, qApp.getAboutAd(), "text/html", "UTF-8", null);

        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        // The toolbar, title and exit button belong to the activity; when no toolbar is found,
        // none of them is touched. The exit button finishes the whole activity.
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(getString(R.string.appName));
            toolbar.setPadding(10, 0, 10, 0);
            TextView title = requireActivity().findViewById(R.id.title);
            title.setText(getString(R.string.titleSetting));
            ImageView exitButton = requireActivity().findViewById(R.id.exit_button);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(v-> getActivity().finish());
        }
        return root;
    }
}
