package com.lannera.mydays;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CalendarFragment.OnFragmentInteractionListener} interface.
 * Use the {@link CalendarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalendarFragment extends Fragment {
    /**
     * Listener
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Analytics
     */
    protected static Tracker analyticsTracker;

    public CalendarFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method
     *
     * @param activity         Host activity
     * @param analyticsTracker Analytics tracking class
     * @return A new instance of fragment CalendarFragment.
     */
    public static CalendarFragment newInstance(Activity activity, Tracker analyticsTracker) {
        // The arguments bundle is empty. It is set anyway, so getArguments() is non-null after a
        // recreate.
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The tracker is static and shared by every instance, so the last newInstance call decides
        // which tracker is used.
        CalendarFragment.analyticsTracker = analyticsTracker;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface. Any other host fails as soon as the
        // fragment attaches.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped on detach so the fragment does not hold the activity after
        // it goes away.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that the system re-creates skips newInstance, so the tracker is then taken
        // from the application.
        if (analyticsTracker == null) {
            analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        }
        analyticsTracker.setScreenName("CalendarFragment");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

}
