/*
 * Computes a width for each new touch sample from how far it moved, with larger moves giving
 * thinner lines. The public overload fixes the tuning constants and forwards to the private one.
 * The private one smooths the speed, maps it through an exponential curve, then clamps the result
 * twice.
 */
package com.baidu;

public class StrokeWidthCalculator {

	private static double computeStrokeWidth(double x0, double y0, double x1,
			double y1, double sensitive, double maxMutationRatio,
			double maxTransRatio, double minSpeed, double thickStart,
			double maxSpeed, double thinEnd, double baseStrokeWidth,
			double lastStrokeWidth, double lastSpeed) {

		/* Apply a low-pass filter to the speed */
		double distance = Math.hypot(x1 - x0, y1 - y0);
		// Example: lastSpeed 10 and distance 20 give 0.7 * 10 + 0.3 * 20 = 13.
		double speed = 0.7 * lastSpeed + 0.3 * distance;

		/* the allowed deviation from the base width grows with the speed, up to maxMutationRatio */
		double mutationLimit = sensitive * speed;
		// Keeps the smaller of the two bounds: sensitive 0.05 at speed 13 gives 0.65, so 0.5
		// stays, while at speed 4 the bound drops to 0.2.
		if (!(maxMutationRatio < mutationLimit)) {
			maxMutationRatio = mutationLimit;
		}

		double logStartThickness = Math.log(thickStart / thinEnd);

		// These coefficients make the curve give thickStart times the base width at minSpeed and
		// thinEnd times it at maxSpeed; with the defaults that is 1x at speed 1 and 0.25x at speed
		// 120.
		double x = logStartThickness / (maxSpeed - minSpeed);
		double y = Math.log(thickStart) + x * minSpeed;

		/* the width decays exponentially with the speed */
		speed = Math.exp(-x * speed + y) * baseStrokeWidth;

		// First clamp: keeps the width within ±maxMutationRatio of the base width.
		if (Math.abs(speed - baseStrokeWidth) / baseStrokeWidth > maxMutationRatio) {
			speed = baseStrokeWidth
					* (1.0 + (speed - baseStrokeWidth > 0 ? 1.0f : -1.0f)
							* maxMutationRatio);
		}

		// Second clamp: limits the change from the previous width, e.g. previous 10 and a result
		// of 4 with ratio 0.5 give 10 * (1 - 0.5) = 5.
		if (Math.abs(speed - lastStrokeWidth) / lastStrokeWidth > maxTransRatio) {
			speed = lastStrokeWidth
					* (1.0 + (speed - lastStrokeWidth > 0 ? 1.0f : -1.0f)
							* maxTransRatio);
		}

		return speed;

	}

	/** @return 笔触宽度 */
	public static double computeStrokeWidth(double x0, double y0, double x1,
			double y1, double strokeWidth, double lastStrokeWidth,
			double lastSpeed) {
		return computeStrokeWidth(x0, y0, x1, y1, 0.05, 0.5, 0.5, 1.0, 1.0,
				120.0, 0.25, strokeWidth, lastStrokeWidth, lastSpeed);
	}

}
