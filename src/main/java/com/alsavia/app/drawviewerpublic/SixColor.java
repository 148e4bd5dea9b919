/*
 * Holds nine color values picked at random from a palette array. update2colors changes them by one
 * step: either two differently colored cells trade values, or, when all nine match, one cell gets
 * another palette color. Copy duplicates the nine values and shares the palette array. The empty
 * flag is set at random at construction.
 */
package com.alsavia.app.drawviewerpublic;

import java.util.HashMap;

public class SixColor{
	
	int color1;
	int color2;
	int color3;
	int color4;
	int color5;
	int color6;
	int color7;
	int color8;
	int color9;
	boolean isempty;
	
	int[] _colors;
	
	HashMap<Integer,Integer> hmKeyValMap = new HashMap<Integer,Integer>();
	HashMap<Integer,Integer> hmValKeyMap = new HashMap<Integer,Integer>();
	
	public SixColor(){
		
	}
	
	/**
	 * Each of the nine colors comes from palette index 0 to 5, so colors needs at least six
	 * entries. When empty is true, isempty becomes true only if the random value in 0..19 is 10, a
	 * 1 in 20 chance.
	 */
	public SixColor(int[] colors, boolean empty){
		color1 = colors[getIndex()];
		color2 = colors[getIndex()];
		color3 = colors[getIndex()];
		color4 = colors[getIndex()];
		color5 = colors[getIndex()];
		color6 = colors[getIndex()];
		color7 = colors[getIndex()];
		color8 = colors[getIndex()];
		color9 = colors[getIndex()];
		_colors = colors;
		if(empty){
			if((int)(Math.random()*20) == 10)
				isempty = true;
		}
		
	}
	
	private int getIndex(){
		return (int)(Math.random() *6);
	}
	
	/**
	 * The copy gets the nine values and the same palette reference; isempty and both maps keep the
	 * values the no-argument constructor gives them.
	 */
	public SixColor Copy(){
		SixColor sc = new SixColor();
		sc.color1 = this.color1;
		sc.color2 = this.color2;
		sc.color3 = this.color3;
		sc.color4 = this.color4;
		sc.color5 = this.color5;
		sc.color6 = this.color6;
		sc.color7 = this.color7;
		sc.color8 = this.color8;
		sc.color9 = this.color9;
		sc._colors = this._colors;
		return sc;
	}
	
	public void update2colors(){
		hmKeyValMap = new HashMap<Integer, Integer>();
		hmValKeyMap = new HashMap<Integer, Integer>();
		
		hmKeyValMap.put(new Integer(1), new Integer(color1));
		hmKeyValMap.put(new Integer(2), new Integer(color2));
		hmKeyValMap.put(new Integer(3), new Integer(color3));
		hmKeyValMap.put(new Integer(4), new Integer(color4));
		hmKeyValMap.put(new Integer(5), new Integer(color5));
		hmKeyValMap.put(new Integer(6), new Integer(color6));
		hmKeyValMap.put(new Integer(7), new Integer(color7));
		hmKeyValMap.put(new Integer(8), new Integer(color8));
		hmKeyValMap.put(new Integer(9), new Integer(color9));
		
		// For each distinct color, hmValKeyMap keeps the first cell number holding it, so its size
		// is the count of distinct colors; cells A,A,B,... give {A→1, B→3}.
		for(int i = 1; i <10; i++){
			int val = hmKeyValMap.get(new Integer(i));
			if(!hmValKeyMap.containsKey(new Integer(val))){
				hmValKeyMap.put(new Integer(val), new Integer(i));
			}
		}
	
		int i =0;
		int j =0;
		
		// With two or more distinct colors a pair of cells with different colors exists, so the
		// random retry loop can end; the swap moves values without changing which colors are
		// present.
		if(hmValKeyMap.size() != 1){
			// swap two cells holding different colors
			while( i == 0 || j == 0 || (i == j)|| hmKeyValMap.get(new Integer(i)).equals(hmKeyValMap.get(new Integer(j)))){
				i = 1+ (int)(Math.random() *9);
				j = 1 + (int)(Math.random() *9);
			} 
			
			int x = hmKeyValMap.get(new Integer(i));
			int y = hmKeyValMap.get(new Integer(j));
			hmKeyValMap.remove(new Integer(i));
			hmKeyValMap.remove(new Integer(j));
			hmKeyValMap.put(new Integer(i), new Integer(y));
			hmKeyValMap.put(new Integer(j), new Integer(x));
			
		}else{
			// all cells share one color: recolor a random cell with a different color
			int z = -1;
			// Starting with i at 0 and z at -1 makes the body run at least once. It retries until
			// the drawn palette color differs from cell i's color, which ends only if some entry
			// at index 0 to 5 differs.
			while( i == 0 || hmKeyValMap.get(new Integer(i)).equals(new Integer(z))){
				i =  1 + (int)(Math.random() *9);
				z = _colors[getIndex()];
			}
			
			hmKeyValMap.remove(new Integer(i));
			hmKeyValMap.put(new Integer(i), new Integer(z));
			
		}
		
		// Writes the changed map back into the nine fields; both maps stay as built after this
		// call.
		color1 = hmKeyValMap.get(new Integer(1));
		color2 = hmKeyValMap.get(new Integer(2));
		color3 = hmKeyValMap.get(new Integer(3));
		color4 = hmKeyValMap.get(new Integer(4));
		color5 = hmKeyValMap.get(new Integer(5));
		color6 = hmKeyValMap.get(new Integer(6));
		color7 = hmKeyValMap.get(new Integer(7));
		color8 = hmKeyValMap.get(new Integer(8));
		color9 = hmKeyValMap.get(new Integer(9));
		
	}

}
