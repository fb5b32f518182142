/*
 * Hosts five order-editing pages in a swipeable pager with a tab strip above it. onCreate reads
 * the client and offer ids from the fragment arguments and builds all five page fragments up
 * front, handing each one the same argument Bundle. onViewCreated then attaches an adapter over
 * that prebuilt list to the pager and links the tab strip to the pager. Results delivered to this
 * fragment are passed on to every child fragment, and two public update methods push new
 * statistics parameters into the first two child fragments.
 */
package it.drd.ordinipreventivi;

import android.content.Intent;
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

import it.drd.uuultimatemyplace.SlidingTabLayoutSwipeTab;
import it.drd.statistiche.StatisticheAttivitaFragment;
import it.drd.statistiche.StatisticheAttivitaFragmentGrafico;
import it.drd.statistiche.StatisticheOfferteMensiliFragment;
import it.drd.statistiche.StatisticheOfferteMensiliFragmentGrafico;
import it.drd.uuultimatemyplace.ContentFragment;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabsGroupOrdini extends Fragment {

	static final String LOG_TAG = "SlidingTabsColorsFragment";

	private SlidingTabLayoutSwipeTab mSlidingTabLayout;

	/**
	 * Held per instance; each onViewCreated replaces it with the pager of
	 * the newest view.
	 */
	private ViewPager mViewPager;

	/**
	 * Page fragments in tab order, filled once in onCreate; the index here is the pager position,
	 * so it must stay aligned with the cases in getPageTitle.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();

	/**
	 * Read from the arguments in onCreate; aggiarnaStatisticheMensile later overwrites idCliente
	 * with the client it receives.
	 */
	public long idCliente;
	public long idOfferta;

	/**
	 * Takes the child fragment manager's list by position, treating index 0 as the activity table
	 * and index 1 as its chart, and asks both to reload for the given agent and position; the
	 * casts hold only while the children sit in that order.
	 */
	public void aggiarnaStatisticheAttivitaMensili(long idAgente, int posizione) {
		Log.i("slidin++",
				"TABS UPDATE FRAg aggiarnaStatisticheVenduto/"
						+ getChildFragmentManager().getFragments().get(0));
		StatisticheAttivitaFragment statOff = (StatisticheAttivitaFragment) getChildFragmentManager()
				.getFragments().get(0);
		StatisticheAttivitaFragmentGrafico statGraph = (StatisticheAttivitaFragmentGrafico) getChildFragmentManager()
				.getFragments().get(1);
		statOff.aggiornaStatisticheAttivita(idAgente, posizione);
		statGraph.aggiornaGraficoAttivita(idAgente, posizione);
	}

	/**
	 * Same pattern for the monthly offer statistics: child 0 reloads its table and child 1 its
	 * chart with the same position, sort order and client id.
	 */
	public void aggiarnaStatisticheMensile(int position, int ordinamento,
			long idCli) {
		Log.i("SLIDIN TABS", "STAT interface/" + position + "/" + ordinamento
				+ "/" + idCli);

		StatisticheOfferteMensiliFragment statOff = (StatisticheOfferteMensiliFragment) getChildFragmentManager()
				.getFragments().get(0);
		StatisticheOfferteMensiliFragmentGrafico statGraph = (StatisticheOfferteMensiliFragmentGrafico) getChildFragmentManager()
				.getFragments().get(1);
		idCliente = idCli;
		statOff.aggiornaVenduto(position, ordinamento, idCli);
		statGraph.aggiornaGrafico(position, ordinamento, idCli);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, so whoever creates this fragment has to set
		// arguments carrying both ids.
		idCliente = getArguments().getLong(DGenOrdini.IDCLIENTE);
		idOfferta = getArguments().getLong(DGenOrdini.IDOFFERTA);

		Ordini1RipeilogoFragment frag1 = new Ordini1RipeilogoFragment();
		// One Bundle object is given to all five pages, so keys added to it further down go into
		// the same object the earlier pages received.
		Bundle args = new Bundle();
		args.putLong(DGenOrdini.IDCLIENTE, idCliente);
		args.putLong(DGenOrdini.IDOFFERTA, idOfferta);
		frag1.setArguments(args);

		mTabs.add(frag1);

		Ordini2Testata frag2 = new Ordini2Testata();
		frag2.setArguments(args);
		mTabs.add(frag2);

		Ordini3Trasporto frag3 = new Ordini3Trasporto();
		frag3.setArguments(args);
		mTabs.add(frag3);

		Ordini4Dettagli frag4 = new Ordini4Dettagli();
		// Adds the client id under a second key, "idCliente", next to the one stored under
		// DGenOrdini.IDCLIENTE.
		args.putLong("idCliente", idCliente);
		frag4.setArguments(args);

		mTabs.add(frag4);

		Ordini5Firme frag5 = new Ordini5Firme();
		args.putLong("idCliente", idCliente);
		frag5.setArguments(args);

		mTabs.add(frag5);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.ordini_layoutslider,
				container, false);

		TextView view = (TextView) rootView.findViewById(R.id.txtTitle);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.i("ONACITIVTY RESULT SLIFINGTABSGROUP ", "DETTAGLI4____"
				+ requestCode + "/" + resultCode);

		// forward the result to every child fragment
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		// getFragments() can return null in the support library when no child has been added yet,
		// so the loop is guarded.
		if (fragments != null) {

			for (Fragment fragment : fragments) {

				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_fragment);
		// Using the child fragment manager nests the pages in this fragment, which is what lets
		// onActivityResult and the update methods reach them through getChildFragmentManager().
		mViewPager.setAdapter(new SampleFragmentPagerAdapter(
				getChildFragmentManager()));
		mViewPager.setCurrentItem(0);

		// The tab strip is linked only after the pager has its adapter; tabs share the width
		// evenly and the selected tab is marked with tabColorSelector.
		mSlidingTabLayout = (SlidingTabLayoutSwipeTab) view
				.findViewById(R.id.sliding_tabs_fragment);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.tabColorSelector));
		mSlidingTabLayout.setViewPager(mViewPager);

	}

	/**
	 * The {@link android.support.v4.view.PagerAdapter} used to display the
	 * order fragments created in {@link #onCreate(Bundle)}.
	 */
	class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

		SampleFragmentPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			Log.i("Slidingtabscolors", "getItem");

			// FragmentPagerAdapter calls getItem only when it has no fragment stored for that
			// position, so this returns the prebuilt instance instead of creating one.
			return mTabs.get(i);
		}

		@Override
		public int getCount() {

			return mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = null;
			// Positions outside 0 to 4 fall through and return null; with five entries in mTabs
			// the pager does not request them.
			switch (position) {
			case 0:
				result = getString(R.string.offerteriepilogo);
				break;
			case 1:
				result = getString(R.string.offertetestata);
				break;
			case 2:
				result = getString(R.string.offertetrasporti);
				break;
			case 3:
				result = getString(R.string.offertedettagli);
				break;
			case 4:
				result = getString(R.string.offertefirma);
				break;

			}
			return result;
		}

	}

	/**
	 * Sample object that represents a single tab.
	 */
	static class SamplePagerItem {
		private final CharSequence mTitle;
		private final int mIndicatorColor;
		private final int mDividerColor;

		SamplePagerItem(CharSequence title, int indicatorColor,
				int dividerColor) {
			mTitle = title;
			mIndicatorColor = indicatorColor;
			mDividerColor = dividerColor;
		}

		/**
		 * @return A new {@link Fragment} to be displayed by a ViewPager
		 */
		Fragment createFragment() {

			// Each call builds a new ContentFragment from the stored title and colors.
			return ContentFragment.newInstance(mTitle, mIndicatorColor,
					mDividerColor);
		}

		/**
		 * @return the title which represents this tab.
		 */
		CharSequence getTitle() {
			return mTitle;
		}

		/**
		 * @return the color to be used for indicator on the {@link SlidingTabLayoutSwipeTab}
		 */
		int getIndicatorColor() {
			return mIndicatorColor;
		}

		/**
		 * @return the color to be used for right divider on the
		 *         {@link SlidingTabLayoutSwipeTab}
		 */
		int getDividerColor() {
			return mDividerColor;
		}
	}
}
