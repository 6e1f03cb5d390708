// Stand-in for the afinal library's core.Arrays: asList over the given elements.
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {
	@SafeVarargs
	public static <T> List<T> asList(T... a) {
		return java.util.Arrays.asList(a);
	}
}
