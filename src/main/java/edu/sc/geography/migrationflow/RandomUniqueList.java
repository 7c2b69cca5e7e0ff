/*
 * Holds 0..n-1 and returns k distinct values by shuffling the whole list and taking its first k;
 * the shuffled order persists between calls.
 */
package edu.sc.geography.migrationflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomUniqueList {
	
	private List<Integer> list = new ArrayList<Integer>();
	
	public RandomUniqueList(int n) {
		for(int i = 0; i < n; i++){
			list.add(i);
		}
	}

	public int[] getrandomlist(int k) {
		Collections.shuffle(list);
		
		int[] rndlist = new int[k];
		
		for (int i=0;i<k;i++){
			rndlist[i] = list.get(i);
		}
		
		return rndlist;
	}
	
	/**
	 * If q is missing from the prefix, it replaces the first element; q must not be in the prefix
	 * then, so values stay distinct. If k exceeds n, the call throws.
	 */
	public int[] getrandomlistincludeq(int k, int q) {
		Collections.shuffle(list);
		
		int[] rndlist = new int[k];
		
		boolean qflag = false;
		
		for (int i=0;i<k;i++){
			rndlist[i] = list.get(i);
			
			if(rndlist[i] == q){
				qflag = true;
			}
		}
		
		// make sure q is part of the list
		if(!qflag){
			rndlist[0] = q;
		}
		
		return rndlist;
	}

	
}
