/*
 * Hosts a two-page ViewPager whose pages are picked from the arguments' tipo. With 1 it shows a
 * monthly offer table and chart, and with 4 it shows an activity table and chart. onCreate reads
 * the arguments and builds the page list. onCreateView sets the title, which for a single client
 * is that client's name read through DataSource. onViewCreated then connects the pager and the tab
 * strip. The two update methods pass new filters to both child pages, which they reach by position
 * in the child fragment manager.
 */
package it.drd.statistiche;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.ContentFragment;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.SlidingTabLayoutSwipeTab;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SlidingTabsGroup extends Fragment {
	static final String LOG_TAG = "SlidingTabsColorsFragment";
	private SlidingTabLayoutSwipeTab mSlidingTabLayout;
	/**
	 * Static, so every instance shares one pager field, and the last one to run onViewCreated sets
	 * it.
	 */
	private static ViewPager mViewPager;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	public int mese, selezione, selezioneSpinner, ordinamento;
	public long idCliente; 
	/**
	 * 1 = offerte statistiche, 4 = attivita
	 */
	public int tipo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must not be null, since every value here is read from it.
		tipo = getArguments().getInt(DGen.TIPOSLIDING);
		Log.i("SLIDING", "SLIDING TABS tipo/"+getArguments()+"/"+tipo); 
		String tmp = getArguments().getString(DGen.POSIZIONE);
		// The position arrives as a string. A missing or non-numeric value throws inside parseInt,
		// is caught, and leaves selezioneSpinner at 0.
		try {

			selezioneSpinner = Integer.parseInt(tmp);

		} catch (Exception e) {
		}
		idCliente = getArguments().getLong("idCliente");
		ordinamento = getArguments().getInt("ordinamento");
		mese = getArguments().getInt("mese");		
		try {
			// Bundle.getInt returns 0 for a missing key.
			selezione = getArguments().getInt("selezione");
		} catch (Exception e) {
			selezione = Calendar.getInstance().get(Calendar.YEAR);
		}
		Log.i("Sliding TABS", "tag ONcREATE");
		switch (tipo) {
		case 1:// offerte STATISTIQUE
		{
			// The table and the chart are given the same bundle, so both start with the same
			// client and spinner position.
			StatisticheOfferteMensiliFragment stats = new StatisticheOfferteMensiliFragment();
			Bundle args = new Bundle();
			args.putLong("idCliente", idCliente);
			args.putInt(DGen.POSIZIONE, selezioneSpinner);
			stats.setArguments(args);
			mTabs.add(stats);

			StatisticheOfferteMensiliFragmentGrafico statg = new StatisticheOfferteMensiliFragmentGrafico();
			statg.setArguments(args);
			mTabs.add(statg);
		}
			break;
		case 4:
		{
			// The activity table and chart share one bundle, holding idCliente and selezione.
			StatisticheAttivitaFragment statAtt = new StatisticheAttivitaFragment();
			Bundle argsAttivita = new Bundle();
			argsAttivita.putLong("idCliente", idCliente);
			argsAttivita.putInt("selezione", selezione);
			statAtt.setArguments(argsAttivita);
			mTabs.add(statAtt);
			
			
			
			
			argsAttivita.putInt("selezione", selezione);
			Log.i("SLIDING","DEEP 2 SLIDING/"+argsAttivita+"/"+idCliente);
			StatisticheAttivitaFragmentGrafico statGraf = new StatisticheAttivitaFragmentGrafico();
			statGraf.setArguments(argsAttivita);
			mTabs.add(statGraf);
			break;

		}

		// Any other tipo leaves mTabs empty, so the pager shows no pages.
		default:
		
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View rootView = inflater.inflate(
				R.layout.fragment_viever_secondary_area, container, false);

		TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);

		posizioneGps poi;
		switch (tipo) {
		case 1:// offerte STATISTIQUE
			// A negative id means all clients, so a fixed label is used. Otherwise the client's
			// name is read through a short-lived DataSource that is opened and closed right here.
			if (idCliente < 0) {
				txtTitle.setText(getString(R.string.stat_offerte_2vendutoPerMese));
			} else {
				DataSource mdData = new DataSource(getActivity());
				mdData.open();
				poi = mdData.getCliente(idCliente);
				txtTitle.setText(poi.getpNome());
				mdData.close();
			}

			break;
		case 4:// Attivita
		{
			if (idCliente < 0) {
				txtTitle.setText(getString(R.string.stat_Attivita_1Mensile));
			} else {
				DataSource mdData = new DataSource(getActivity());
				mdData.open();
				poi = mdData.getCliente(idCliente);
				txtTitle.setText(poi.getpNome());
				mdData.close();
			}

		}

			break;
			
		default:
			break;
		}

		return rootView;
	}	


	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
		// Get the ViewPager and set it's PagerAdapter so that it can display
		// items
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_fragment);
		// The pager is given the child fragment manager, so the pages belong to this fragment.
		// That is what the update methods below rely on when they look them up.
		mViewPager.setAdapter(new SampleFragmentPagerAdapter(
				getChildFragmentManager()));
		mViewPager.setCurrentItem(0);

		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the
		// ViewPager has had
		// it's PagerAdapter set.
		mSlidingTabLayout = (SlidingTabLayoutSwipeTab) view.findViewById(R.id.sliding_tabs_fragment);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tabColorSelector));
		mSlidingTabLayout.setViewPager(mViewPager);

	}
	/**
	 * Serves the fragments already built in mTabs instead of creating new ones, and its page count
	 * is the size of that list.
	 */
	class SampleFragmentPagerAdapter extends FragmentPagerAdapter {	

		SampleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// return the particular fragment on the specific position.
			Log.i("Slidingtabscolors", "getItem");
			return mTabs.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = null;

			// Titles depend on tipo and position. Any position other than 0 or 1, or a tipo not
			// listed here, gives null.
			switch (tipo) {
			case 0:
				switch (position) {
				case 0:
					result = getString(R.string.stat_offerte_1numerico);
					break;
				case 1:
					result = getString(R.string.stat_offerte_1grafico);
					break;



				default:

					break;
				}

				break;
			case 4:
				switch (position) {
				case 0:
					result = getString(R.string.stat_Attivita_1_1);
					break;
				case 1:
					result = getString(R.string.stat_offerte_1grafico);
					break;			


				default:

					break;
				}

				break;

			case 1:
				switch (position) {
				case 0:
					result = getString(R.string.stat_offerte_2numerico);
					break;
				case 1:
					result = getString(R.string.stat_offerte_2grafico);
					break;


				default:

					break;
				}			

				break;

			case 2:
				switch (position) {
				case 0:
					result = getString(R.string.stat_offerte_1numerico);
					break;
				case 1:
					result = getString(R.string.stat_offerte_1grafico);
					break;		

				default:
					break;
				}			

				break;
			case 3:
				switch (position) {
				case 0:
					result = getString(R.string.stat_Attivita_1_1);
					break;
				case 1:
					result = getString(R.string.stat_offerte_1grafico);
					break;
				default:
					break;
				}			
				break;

			default:
				break;

			}
			return result;
		}

	}

	/**
	 * This class represents a tab to be displayed by {@link ViewPager} and it's
	 * associated {@link SlidingTabLayoutSwipeTab}.
	 */
	static class SamplePagerItem {
		private final CharSequence mTitle;
		private final int mIndicatorColor;
		private final int mDividerColor;

		/**
		 * Holds a title and two colours, and createFragment passes them to
		 * ContentFragment.newInstance.
		 */
		SamplePagerItem(CharSequence title, int indicatorColor, int dividerColor) {
			mTitle = title;
			mIndicatorColor = indicatorColor;
			mDividerColor = dividerColor;
		}

		/**
		 * @return A new {@link Fragment} to be displayed by a {@link ViewPager}
		 */
		Fragment createFragment() {
			return ContentFragment.newInstance(mTitle, mIndicatorColor,
					mDividerColor);
		}

		CharSequence getTitle() {
			return mTitle;
		}

		int getIndicatorColor() {
			return mIndicatorColor;
		}

		int getDividerColor() {
			return mDividerColor;
		}
	}
	/**
	 * Requires tipo 1 with both pages attached: index 0 must be the offer table and index 1 the
	 * chart, or the casts fail. The stored idCliente is updated before both pages are refreshed
	 * with the same values.
	 */
	public void aggiarnaStatisticheMensile(int position, int ordinamento, long idCli) 
	{
			Log.i("SLIDIN TABS","STAT interface/"+position+"/"+ordinamento+"/"+idCli);
			StatisticheOfferteMensiliFragment statOff = (StatisticheOfferteMensiliFragment) getChildFragmentManager().getFragments().get(0);
			StatisticheOfferteMensiliFragmentGrafico statGraph = (StatisticheOfferteMensiliFragmentGrafico) getChildFragmentManager().getFragments().get(1);
			idCliente=idCli;
			statOff.aggiornaVenduto(position,ordinamento,idCli);
			statGraph.aggiornaGrafico(position,ordinamento,idCli);
			

	}
	/**
	 * The same pattern for tipo 4: index 0 must be the activity table and index 1 its chart. Both
	 * receive the agent id and position.
	 */
	public void aggiarnaStatisticheAttivitaMensili(long idAgente, int posizione) {
		
			Log.i("slidin++","TABS UPDATE FRAg aggiarnaStatisticheVenduto/"+getChildFragmentManager().getFragments().get(0));
			StatisticheAttivitaFragment statOff = (StatisticheAttivitaFragment) getChildFragmentManager().getFragments().get(0);
			StatisticheAttivitaFragmentGrafico statGraph = (StatisticheAttivitaFragmentGrafico) getChildFragmentManager().getFragments().get(1);
			statOff.aggiornaStatisticheAttivita(idAgente, posizione);	
			statGraph.aggiornaGraficoAttivita(idAgente, posizione);
	}

}
