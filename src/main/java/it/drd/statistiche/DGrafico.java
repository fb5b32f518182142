/*
 * Works out Y-axis bounds, step and label width for statistics charts by rounding values to powers
 * of ten, and keeps static maps of statistics and agent colours that any class can read. The
 * month-keyed maps are the ones this package's monthly adapter reads when it fills its rows.
 * maxValueY and minValueY set the padded range, and incrementoAsseY calls both of them to get the
 * spacing between grid lines.
 */
package it.drd.statistiche;

import android.content.Context;

import it.drd.genclienti.OffertaStatistica;
import it.drd.uuultimatemyplace.DGen;

import java.util.HashMap;

public class DGrafico {
	/**
	 * Static, so every reader shares these three maps. Their keys are longs.
	 */
	public static HashMap<Long, OffertaStatistica> HashStats0 = new HashMap<Long, OffertaStatistica>();
	public static HashMap<Long, OffertaStatistica> HashStats1 = new HashMap<Long, OffertaStatistica>();
	public static HashMap<Long, OffertaStatistica> HashStats2 = new HashMap<Long, OffertaStatistica>();

	/**
	 * Keyed by month number. Each row of the monthly adapter looks up one of these keys in all
	 * three maps.
	 */
	public static HashMap<Integer, OffertaStatistica> HashStatsMese0 = new HashMap<Integer, OffertaStatistica>();
	public static HashMap<Integer, OffertaStatistica> HashStatsMese1 = new HashMap<Integer, OffertaStatistica>();
	public static HashMap<Integer, OffertaStatistica> HashStatsMese2 = new HashMap<Integer, OffertaStatistica>();

	public static HashMap<Long, Integer> coloriAgenti = new HashMap<Long, Integer>();

	/**
	 * The width comes from the character count of the value formatted with zero decimals: five
	 * characters give 45, eight give 120, and any other count keeps 30.
	 */
	public static int larghezzaLabelY(double valore) // numero di pixel riservati per scrivere il valore nella lable delle Y
	{
		String stringa = DGen.DoubleToString(valore, 0);
		int lunghezza = stringa.length();
		int result = 30;

		switch (lunghezza) {
		case 5:
			result = 45;
			break;
		case 6:
			result = 70;
			break;
		case 7:
			result = 95;
			break;
		case 8:
			result = 120;
			break;
		default:
			break;
		}
		return result;
	}

	public static double minValueY(double valMin, double valMax) {
		double result = 0;
		double millesimoRiferimento = 0;
		long delta = (long) (valMax - valMin);

		// The rounding unit is ten to the power of the delta's digit count minus one. For example,
		// 1234 to 5678 gives a delta of 4444 and a unit of 1000.
		millesimoRiferimento = (long) Math.pow(10, String.valueOf(delta).length() - 1);

		result = arrrotondaGiu(valMin, (long) millesimoRiferimento);
		// If rounding down lands on valMin or above it, the bound drops one more unit, so the data
		// never sits on the lower edge. A result below zero is clamped to 0.
		if ((result < valMin) == false) {
			result -= millesimoRiferimento;
		}
		if (result<0) {	result=0;}

		return result;
	}

	public static double maxValueY(double valMin, double valMax) {
		double result = 0;
		double millesimoRiferimento = 0;
		long delta = (long) (valMax - valMin);

		millesimoRiferimento = (long) Math.pow(10, String.valueOf(delta).length() - 1);

		result = arrrotondaSu(valMax, (long) millesimoRiferimento);
		// A value already on a round number is pushed up one unit. For example, 6000 becomes 7000,
		// while 5678 rounds up to 6000 and stays there.
		if ((result > valMax) == false) {
			result += millesimoRiferimento;
		}

		return result;
	}

	public static double incrementoAsseY(double valMin, double valMax) {
		double result = 0;
		long millesimoRiferimento = 0;
		// The range is measured between the padded bounds. For example, 1000..6000 gives a delta
		// of 5000 and a unit of 1000. Since 5000/1000 is not above 5, the step becomes delta/10 =
		// 500 rounded up, which is 500.
		long delta = (long) (maxValueY(valMin, valMax) - minValueY(valMin, valMax));

		millesimoRiferimento = (long) Math.pow(10, String.valueOf(delta).length() - 1);
		// divisione intera
		if ((delta / millesimoRiferimento) > 5) {
			result = millesimoRiferimento;
		} else {
			result = arrrotondaSu(delta / 10, millesimoRiferimento);
		}

		// With a delta under 10, delta/10 is 0 and rounds to 0, so a step of 1 stops the axis from
		// having zero spacing.
		if (result == 0) {
			result = 1;
		}

		return result;
	}

	public static long arrrotondaSu(double valore, long valRiferimento)
	{

		long result = 0;
		double millesimoRiferimento = 0;
		// The unit comes from the length of the value's own formatted text. For example, 5678
		// gives 1000, and ceil(5.678)*1000 = 6000.
		millesimoRiferimento = (long) Math.pow(10, DGen.DoubleToString(valore, 0).length() - 1);
		result = (long) (Math.ceil(valore / millesimoRiferimento) * millesimoRiferimento);

		return result;
	}

	public static long arrrotondaGiu(double valore, long valRiferimento)
	{
		long result = 0;
		double millesimoRiferimento = 0;
		millesimoRiferimento = (long) Math.pow(10, DGen.DoubleToString(valore, 0).length() - 1);
		// Mirrors arrrotondaSu but uses floor. For example, 1234 gives 1000.
		result = (long) (Math.floor(valore / millesimoRiferimento) * millesimoRiferimento);

		return result;
	}

	public static void inizilizzaColoriGrafico(Context cContext) 
	{
	}
}
