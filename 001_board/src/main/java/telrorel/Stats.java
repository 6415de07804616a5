package telrorel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Stats {
	
	public ArrayList nums;

	/**
	 * Throws if nums is empty, and fails on a cast if an element is not a Double.
	 */
	public ArrayList getRange(){
		/** 
		 Find the lowest and highest number, and return the difference. 
		 The arraylist returned consists of: [0] = lowest [1] = highest [2] = range
		*/
		double min = ((Double) Collections.min(nums)).doubleValue();
		double max = ((Double) Collections.max(nums)).doubleValue();
		
		ArrayList ranges = new ArrayList();
		ranges.add(new Double(min));
		ranges.add(new Double(max));
		ranges.add(new Double(max-min));
		return ranges;
	}
		
	public Stats(ArrayList someNums) {
		nums = new ArrayList(someNums);
	}
	
	public Stats(double[] someNums){
		nums = new ArrayList(someNums.length);
		for(int index=0; index<someNums.length; index++){
			nums.add(new Double(someNums[index]));
		}
	}

	//counts the elements of the sorted list that match the object, and deletes them from the list so later calls are faster
	private int countMode(Object object, ArrayList list){
		
		// Each pass removes one match; the final pass finds none yet still counts, so the result
		// is matches + 1 and never 0.
		int index = 0;
		int count = 0;
		
		do {
			index = Collections.binarySearch(list, object);
			// binarySearch needs the list sorted, which getMode ensures; removing keeps it sorted.
			if (index >= 0) list.remove(index);
			count++;
		} while ( index >= 0 );
		
		return count;
	}

	//sorts a copy of the numbers then gets the mode using binary search
	public double getMode(){
		//copy the list to avoid destroying the original
		
		ArrayList duplicate = new ArrayList(nums);
		Collections.sort(duplicate);

		// The -100 sentinel is returned only when nums is empty.
		double highest_count = -100;
		double mode = -100;
		Object item;
		Iterator iterator = nums.iterator();
		
		while( iterator.hasNext() ) {
				double count = 0;
				item = iterator.next();
				// After an item's first visit its copies are gone from duplicate, so later visits
				// count 1 and never beat a real tie; the first value reaching the top count wins.
				count = countMode(item, duplicate);
				
				if( count!=0 && count>highest_count ) {
					highest_count = count;
					mode = ((Double) item).doubleValue();
				}
		}
		
		return mode;
	}
	
	//gets the median of the numbers after sorting list
	public double getMedian(){
	
		ArrayList seq = new ArrayList(nums);
		Collections.sort(seq);

		double median = 0;
		int length = seq.size();
		int index = 0;
	
		// Even length averages the two middle values, e.g. [1,2,3,4] gives (2+3)/2 = 2.5. An empty
		// list throws on get(-1).
		if(length % 2 == 0){
			index = length / 2;
			double m1 = ((Double) seq.get(index-1)).doubleValue();
			double m2 = ((Double) seq.get(index)).doubleValue();
			median = (m1 + m2) / 2.0;
		} else {
			index = length / 2;
			median = ((Double) seq.get(index)).doubleValue();
		}
		
		return median;
	}
	
	public double getMean() {
		return getMean(true);
	}
	
	//gets the mean of the list; a sample of a larger population (default) has the same mean as the whole list
	public double getMean(boolean sample){
		double sum = 0;
		double average = 0;
		
		Iterator iterator = nums.iterator();
		while(iterator.hasNext()){
			sum += ((Double) iterator.next()).doubleValue();
		}
		if(sample == true){
			// No sample correction applies to a mean, e.g. [2,4] gives 3.0. An empty list divides
			// 0 by 0 and yields NaN.
			average = sum / nums.size();
		} else {
			average = sum / nums.size();
		}
		return average;
	}
}
