/*
 * Hosts a four-page ViewPager of child fragments (general data, activities, offers, files) under a
 * sliding tab strip, inside an activity that must implement VaiANota. onCreate reads a saved id
 * from the default SharedPreferences and builds the page list, passing that id to the offers page.
 * The adapter keeps mTabs in sync with the fragments the child FragmentManager actually shows.
 * visualizzaNotaTabs pushes a selected posizioneGps into the first two pages and toggles paging by
 * its id. Activity results are relayed to every child fragment.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.List;

public class TabFragment3_sliderTab extends Fragment {


    static final String LOG_TAG = "SlidingTabsColorsFragment";


    private SlidingTabLayoutSwipeTab mSlidingTabLayout;


/**
 * onAttach casts the host activity to this callback type, so any activity hosting this fragment
 * must implement it.
 */
public interface VaiANota{

    void visualizzaNota(posizioneGps n);

}

    public VaiANota vaiANota;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement VaiANota makes attachment fail with a ClassCastException
        // naming the activity.
        try{
            vaiANota = (VaiANota) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement vaiANota");

        }
    }


    private ViewPager mViewPager;


    /**
     * Needs onViewCreated to have set mViewPager, and onCreate to have filled mTabs. The casts
     * rely on the order from onCreate: index 0 is a TabFragment3 and index 1 a TabFragment5.
     */
    public void visualizzaNotaTabs(posizioneGps n) {

        Log.i("TAB3 SLIDER", "TAB2 CHKCLI/" + n.getpNome() + "/" + n.getpId() + "/" + mTabs + "/" + mTabs.size());
        mViewPager.setCurrentItem(0);



        Log.i("TAB3 SLIDER", "TAB2 CHKCLI_ idCliente/" + idCliente);

        // Only emptiness is checked, yet index 1 is also read, so at least two pages must be
        // present.
        if (mTabs.size() > 0) {
            Log.i("TAB3 SLIDER", "TAB2 CHKCLI 1/" + n.getpNome() + "/" + n.getpId() + "/" + mTabs + "/" + mTabs.size());
            TabFragment3 fragment0 = (TabFragment3) mTabs.get(0);
            fragment0.visualizzaNota(n);
            TabFragment5 fragment1 = (TabFragment5) mTabs.get(1);
            fragment1.visualizzaAttivita(n.getpId(), n.getpNome());

        }

        // A negative id disables the pager, for example getpId() of -1 calls setEnabled(false);
        // zero or positive ids enable it again.
        if (n.getpId()<0) {
            mViewPager.setEnabled(false);
        }
        else
        {
            mViewPager.setEnabled(true);
        }
    }


    /**
     * List order is page order, and the adapter's count, pages and titles all read from it.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();


    /**
     * getItem only returns fragments created in onCreate; the pager calls it when the child
     * FragmentManager has no fragment for a position.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("Slidingtabscolors", "getItem");
            return mTabs.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the manager can return a restored fragment instead of calling
            // getItem, so storing it keeps mTabs pointing at the instance on screen, which
            // visualizzaNotaTabs then updates.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTabs.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * Positions 0 to 3 match the order in which onCreate adds the pages; any other position
         * gets no title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            switch (position) {


                case 0:
                    return getString(R.string.datigenerali);
                case 1:
                    return getString(R.string.attivita);
                case 2:
                    return getString(R.string.offerte);
                case 3:
                    return getString(R.string.file);


            }
            return null;
        }

    }


    /**
     * Holds -1 when no "notasalvata" value has been saved.
     */
    public long idCliente;


    public void LoadPreferences() {

        Context mContext = getActivity();

        SharedPreferences privatePrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        idCliente = privatePrefs.getLong("notasalvata", -1);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("TAB83_SLIDER", "TAB2 offerta da sliding________0000_________/" + idCliente);

        // Has to run before the bundle is built, or the offers page would receive the field's
        // earlier value.
        LoadPreferences();


        //TAB 0 FRAGMENT
        mTabs.add(new TabFragment3());

        //TAB 1 FRAGMENT

        mTabs.add(new TabFragment5());



        //TAB 2 FRAGMENT



        Bundle bundle = new Bundle();
        // The offers page gets the id through its arguments under the key "ID".
        bundle.putLong("ID", idCliente);
        Log.i("TAB83_SLIDER", "TAB2 offerta da sliding_________________/" + idCliente);

        TabFragment8offerta newFragment = new TabFragment8offerta();
        newFragment.setArguments(bundle);
        mTabs.add(newFragment);




        //TAB 3 FRAGMENT

        mTabs.add(new TabFragment9File());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_viever_secondary, container, false);

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAB3SLIDER TAB ", "ORDER BTTSEAR SLIDER TAB ACTICITYRESULT____");
        // The list can be null, and each child gets the same request code, result code and data.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_fragment);
        // The child FragmentManager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(0);



        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.

        mSlidingTabLayout = (SlidingTabLayoutSwipeTab) view.findViewById(R.id.sliding_tabs_fragment);

        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tabColorSelector));

        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

    }

}
