package edu.sc.geography.migrationflow.flowscan;

import java.util.Random;

public class FisherYatesShuffle
{
	/**
	 * Expands the flow matrix into one card per unit of flow, as (origin, destination), then
	 * redeals destinations among the cards. Each card keeps its origin and destinations are only
	 * passed between cards, so row and column totals of the result equal those of the input. Cells
	 * must be non-negative and the total must fit an int.
	 */
	public static int[][] naiveshuffleflow(int[][] data)
	{
		int sum =0;
		for (int i=0;i<data.length;i++) for (int j=0;j<data[i].length;j++) sum += data[i][j];
		int[][] shufflecards = new int[sum][2];
		int sid =0;
		for (int i=0;i<data.length;i++)
			for (int j=0;j<data[i].length;j++)
			{
				int c = 0;
				while (c<data[i][j])
				{
					shufflecards[sid][0] = i;
					shufflecards[sid][1] = j;
					c++;
					sid++;
				}
			}
		//Randomly shuffle the cards
		data = new int[data.length][data.length];
		Random rnd = new Random();
		int c = shufflecards.length-1;
		// A rejected draw leaves c unchanged and draws again, unless no card below c can swap. An
		// accepted one books card c against the destination of card rndIdx, then hands card c's
		// destination to rndIdx, so no pair with origin equal to destination is booked.
		while (c > 0)
		{
			//check if the sliced section is legit
			if ((shufflecards[c][0] == 1) && (shufflecards[c][1] == 0))
			{
				data[shufflecards[c][0]][shufflecards[c][1]] +=1;
				c--;
			}
			else
			{
			int rndIdx = rnd.nextInt(c);// generate a random number
			//only dispose the legit combinations
			if (shufflecards[rndIdx][1]!= shufflecards[c][0] && shufflecards[rndIdx][0] != shufflecards[c][1])
			{
				data[shufflecards[c][0]][shufflecards[rndIdx][1]] +=1;
				shufflecards[rndIdx][1]=shufflecards[c][1];
				c--;
			}//otherwise find another card to swap
			else if (noSwapPartner(shufflecards, c))// card c is booked with its own destination
			{
				data[shufflecards[c][0]][shufflecards[c][1]] +=1;
				c--;
			}
			}
		}
		// Card 0 is never a swap source, so it is booked with whatever destination it holds.
		data[shufflecards[0][0]][shufflecards[0][1]] +=1;
		return data;
	}	
	/**
	 * When sum is below 1 it is recomputed from the cells. Cells should be whole numbers: a cell
	 * of 2.3 makes 3 cards but adds only 2 to sum.
	 */
	public static double[][] naiveshuffleflow(double[][] data,int sum)//suppose it is a square matrix
	{
		if (sum<1)
			for (int i=0;i<data.length;i++) for (int j=0;j<data[i].length;j++) sum += data[i][j];
		int[][] shufflecards = new int[sum][2];
		int sid =0;
		for (int i=0;i<data.length;i++)
			for (int j=0;j<data[i].length;j++)
			{
				int c = 0;
				while (c<data[i][j])
				{
					shufflecards[sid][0] = i;
					shufflecards[sid][1] = j;
					c++;
					sid++;
				}
			}
		//Randomly shuffle the cards
		data = new double[data.length][data.length];
		Random rnd = new Random();
		//Begin from last pair and let it swap with anyone else along the pairs until the frst one
		int c = shufflecards.length-1;
		while (c > 0)
		{
			//check if the sliced section is legit
			if ((shufflecards[c][0] == 1) && (shufflecards[c][1] == 0))
			{
				data[shufflecards[c][0]][shufflecards[c][1]] +=1;
				c--;
			}
			else
			{
			int rndIdx = rnd.nextInt(c);// generate a random number
			//only dispose the legit combinations
			if (shufflecards[rndIdx][1]!= shufflecards[c][0] && shufflecards[rndIdx][0] != shufflecards[c][1])
			{
				data[shufflecards[c][0]][shufflecards[rndIdx][1]] +=1;
				shufflecards[rndIdx][1]=shufflecards[c][1];
				c--;
			}//otherwise find another card 
			else if (noSwapPartner(shufflecards, c))// card c is booked with its own destination
			{
				data[shufflecards[c][0]][shufflecards[c][1]] +=1;
				c--;
			}
			}
		}
		data[shufflecards[0][0]][shufflecards[0][1]] +=1;
		return data;
	}

	/** True when no card below c can swap with card c under the rule of the shuffles above. */
	private static boolean noSwapPartner(int[][] cards, int c)
	{
		for (int k = 0; k < c; k++)
			if (cards[k][1] != cards[c][0] && cards[k][0] != cards[c][1]) return false;
		return true;
	}
	
	public static void main(String[] args)
	{
		int dim=3000;
		//generate test data
		int[][] data = new int[dim][dim];
		Random rnd = new Random();
		for (int i=0;i<data.length;i++)
			for (int j=0;j<data[i].length;j++)
				if (i!=j) data[i][j] = (rnd.nextInt(10));
		
		long time = System.currentTimeMillis();
		naiveshuffleflow(data);
		System.out.println("Time used (seconds): "+(System.currentTimeMillis()-time)/1000.0);
	}

}
