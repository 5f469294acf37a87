/*
 * Different letters compare as plain strings except that # sorts after every other letter, giving
 * A, B, then #; brands that share a letter order by name.
 */
package com.zalrero.cz.utils;

import com.zalrero.cz.database.CarBrandData;

import java.util.Comparator;

/** Orders brands by their sort letter, "#" last, then by name. */
public class PinyinComparator implements Comparator<CarBrandData> {

	@Override
	public int compare(CarBrandData o1, CarBrandData o2) {
		String l1 = o1.getLetter();
		String l2 = o2.getLetter();
		if (l1.equals(l2)) {
			return o1.getName().compareTo(o2.getName());
		}
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
