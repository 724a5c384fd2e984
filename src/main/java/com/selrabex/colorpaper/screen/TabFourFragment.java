/*
 * Supplies the fourth home tab's page by inflating its layout with no further setup; attachToRoot
 * is false because the fragment manager adds the returned view itself.
 */
package com.selrabex.colorpaper.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrabex.colorpaper.client.R;

public class TabFourFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_home_tab_04, container, false);
    }
}
