/*
 * Supplies an empty main area and, when asked, shows a one-button popup through MainActivity as
 * the view is created.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 메인영역: 빈 화면, isPopup 이면 popUpBody 를 한개의 버튼을 가진 Popup 으로 보여준다.
 */
public class mainFragment extends Fragment {

    public static mainFragment newInstance(boolean isPopup, String popUpBody) {
        mainFragment fragment = new mainFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPopup", isPopup);
        args.putString("popUpBody", popUpBody);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare FrameLayout keeps the area blank. The popup belongs to the activity, not to this
        // view.
        View view = new FrameLayout(getActivity());
        // The popup is requested each time the view is created, so recreating the view shows it
        // again while isPopup is set.
        if (getArguments().getBoolean("isPopup")) {
            ((MainActivity) getActivity()).showPopupOneBtn(null, getArguments().getString("popUpBody"), "확인", "");
        }
        return view;
    }
}
