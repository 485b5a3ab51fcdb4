/*
 * Animation interpolator that oscillates around 1 with an amplitude shrinking by e^(−t/decay),
 * starting from 0.
 */
package ir.belvotra.madadkar;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
	private double decay = 1.0;
	private double frequency = 10.0;

	DampedCosineInterpolator(double decay, double frequency) {
		this.decay = decay;
		this.frequency = frequency;
	}

	@Override
	public float getInterpolation(float input) {
		// At input 0 this gives −1·1·1 + 1 = 0, so the animation starts at its start value.
		return (float)(-1.0 * Math.pow(Math.E, -input / decay) * Math.cos(frequency * (double)input) + 1.0);
	}
}
