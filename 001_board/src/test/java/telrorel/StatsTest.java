/*
 * For the sample {2, 4}, getMean with and without the true flag gives (2 + 4) / 2 = 3.
 */
package telrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatsTest {

	@Test
	void theMeanOfASampleIsThePlainMean() {
		Stats stats = new Stats(new double[] {2, 4});

		assertEquals(3.0, stats.getMean(), 1e-9);
		assertEquals(3.0, stats.getMean(true), 1e-9);
	}
}
