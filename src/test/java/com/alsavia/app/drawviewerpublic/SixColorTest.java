/*
 * Checks update2colors on a copy made by Copy(), comparing the nine cells of the original and the
 * copy by position. Each test repeats 100 times with a fresh SixColor, and the helpers turn a
 * SixColor into an array of its nine cells.
 */
package com.alsavia.app.drawviewerpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SixColorTest {
	
	static int[] cells(SixColor c) {
		return new int[] {c.color1, c.color2, c.color3, c.color4, c.color5, c.color6, c.color7, c.color8, c.color9};
	}
	
	/**
	 * Indices 0 to 8 where the two arrays differ, in ascending order.
	 */
	static List<Integer> differing(int[] left, int[] right) {
		List<Integer> at = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			if (left[i] != right[i]) {
				at.add(i);
			}
		}
		return at;
	}
	
	@Test
	public void update2colorsSwapsTwoCellsOfDifferentColours() {
		for (int round = 0; round < 100; round++) {
			SixColor left = new SixColor(new int[] {1, 2, 3, 4, 5, 6}, false);
			// Cells 1 and 2 are given different colours, so a pair to swap exists. Exactly two
			// cells must change, and each must take the other's old value.
			left.color1 = 1;
			left.color2 = 2;
			SixColor right = left.Copy();
			right.update2colors();
			int[] l = cells(left), r = cells(right);
			List<Integer> at = differing(l, r);
			assertEquals(2, at.size());
			assertEquals(l[at.get(0)], r[at.get(1)]);
			assertEquals(l[at.get(1)], r[at.get(0)]);
		}
	}
	
	@Test
	public void update2colorsRecoloursOneCellWhenAllNineMatch() {
		for (int round = 0; round < 100; round++) {
			// Built from a palette holding only 7, then given a palette of other colours. Exactly
			// one cell must change, and never to 7.
			SixColor left = new SixColor(new int[] {7, 7, 7, 7, 7, 7}, false);
			left._colors = new int[] {7, 1, 2, 3, 4, 5};
			SixColor right = left.Copy();
			right.update2colors();
			List<Integer> at = differing(cells(left), cells(right));
			assertEquals(1, at.size());
			assertNotEquals(7, cells(right)[at.get(0)]);
		}
	}
}
