/*
 * Smooths a stream of sampled points (x, y, pressure) into a chain of quadratic Bézier segments,
 * holding the current segment in four reused Point fields. setCurve starts a chain from the first
 * two samples, addPoint slides the window forward by one sample, and end builds the closing
 * segment up to the last sample. evaluate reads the current segment, which runs from startPoint
 * through countrolPoint to middlePoint, while endPoint only waits to become the next control
 * point. setCurve must therefore run before addPoint or end.
 */
package com.baidu;

public class BezierCurve {

	/**
	 * Mutable sample; set overwrites all three fields, so one instance can be reused as an output
	 * buffer instead of allocating per evaluation.
	 */
	public static class Point {
		public double x;
		public double y;
		public double pressure;

		public void set(double x, double y, double pressure) {
			this.x = x;
			this.y = y;
			this.pressure = pressure;
		}
	}

	private Point countrolPoint = new Point();
	private Point middlePoint = new Point();
	private Point startPoint = new Point();
	private Point endPoint = new Point();

	/**
	 * Example: samples (0,0) and (4,0) give start (0,0), middle (2,0) and control (1,0), so the
	 * first segment is a straight run to the midpoint of the two samples.
	 */
	public void setCurve(double x0, double y0, double p0, double x1, double y1,
			double p1) {

		// 计算出中点
		double psx = (x0 + x1) / 2;
		double psy = (y0 + y1) / 2;
		double psp = (p0 + p1) / 2;

		// 计算控制线段点
		double pcx = (psx + x0) / 2;
		double pcy = (psy + y0) / 2;
		double pcp = (psp + p0) / 2;

		startPoint.set(x0, y0, p0);
		countrolPoint.set(pcx, pcy, pcp);
		middlePoint.set(psx, psy, psp);
		endPoint.set(x1, y1, p1);
	}

	// 第四个点
	public void addPoint(double x, double y, double pressure) {

		// The old midpoint becomes the new start and the old sample becomes the control, so
		// consecutive segments meet at the midpoints with matching tangent direction.
		startPoint.set(middlePoint.x, middlePoint.y, middlePoint.pressure);
		countrolPoint.set(endPoint.x, endPoint.y, endPoint.pressure);

		double middleX = (endPoint.x + x) / 2;
		double middleY = (endPoint.y + y) / 2;
		double middleP = (endPoint.pressure + pressure) / 2;

		middlePoint.set(middleX, middleY, middleP);
		endPoint.set(x, y, pressure);

	}

	/**
	 * The closing segment runs from the last midpoint straight to the last sample, with its
	 * control halfway between, so the curve reaches the final point instead of stopping at a
	 * midpoint.
	 */
	public void end() {
		startPoint.set(middlePoint.x, middlePoint.y, middlePoint.pressure);

		double pcx = (endPoint.x + startPoint.x) / 2;
		double pcy = (endPoint.y + startPoint.y) / 2;
		double pcp = (endPoint.pressure + startPoint.pressure) / 2;

		countrolPoint.set(pcx, pcy, pcp);

		middlePoint.set(endPoint.x, endPoint.y, endPoint.pressure);
	}

	public void evaluate(Point result, double t) {
		result.set(evalX(t), evalY(t), evalPressure(t));
	}

	private double evalX(double t) {
		double a = startPoint.x;
		double b = countrolPoint.x;
		double c = middlePoint.x;
		return interpolate(a, b, c, t);
	}

	private double evalY(double t) {
		double a = startPoint.y;
		double b = countrolPoint.y;
		double c = middlePoint.y;
		return interpolate(a, b, c, t);
	}

	private double evalPressure(double t) {
		double a = startPoint.pressure;
		double b = countrolPoint.pressure;
		double c = middlePoint.pressure;
		return interpolate(a, b, c, t);
	}

	/**
	 * Expanding the Bernstein form gives a + (2b - 2a)t + (a - 2b + c)t², so t = 0 yields a and t
	 * = 1 yields c. For example, a = 0, b = 1, c = 2 at t = 0.5 gives 1.
	 */
	private double interpolate(double a, double b, double c, double t) {
		// quadratic Bezier: (1 - t)^2 * a + 2t(1 - t) * b + t^2 * c
		return (2 * b - 2 * a) * t + a + (a - 2 * b + c) * t * t;
	}
}
