/*
 * Static 2D geometry helpers for the editor: vector arithmetic, a filled closed smooth curve
 * through a list of points, the outer common tangents of two circles, circle–circle intersection
 * and segment intersection. The methods keep no state between calls. getCommonTangents builds a
 * helper Circle and calls getTangentPoints, which intersects it with a second circle through
 * intersectWithCircle. drawCurve uses getVector and getVectorLength to place its control points.
 */
package com.mivivio.GTTM.Editor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public class Geometry {

	private Geometry() {
	}

	public static Point2D.Double getVector(Point2D.Double pStart,
			Point2D.Double pEnd) {
		return new Point2D.Double(pEnd.x - pStart.x, pEnd.y - pStart.y);
	}

	public static double getVectorLength(Point2D.Double v) {
		return Math.sqrt(v.x * v.x + v.y * v.y);
	}

	/**
	 * When unit is true the vector is divided by its length, so (0,0) to (3,4) gives (0.6,0.8). A
	 * zero-length vector is returned unchanged rather than divided by zero.
	 */
	public static Point2D.Double getVector(Point2D.Double pStart,
			Point2D.Double pEnd, boolean unit) {
		Point2D.Double v = getVector(pStart, pEnd);
		if (unit) {
			double length = Math.sqrt(v.x * v.x + v.y * v.y);
			if (length > 0) {
				v.x /= length;
				v.y /= length;
			}
		}
		return v;
	}

	/**
	 * Builds a closed cubic Bezier spline through every point and then fills and outlines it. Each
	 * segment p1→p4 gets control points pushed out from its ends along the unit direction from the
	 * previous point x1 to p4 and from the next point x2 to p1. The push is 0.43 times the chord
	 * length, so a chord of 10 puts each control point 4.3 away. The vector must not be empty,
	 * since element 0 is read first.
	 */
	public static GeneralPath drawCurve(Graphics2D g2d,
			Vector<Point2D.Double> points, Color linecolor, Color fillcolor) {
		// Parameters
		double curvature = 0.43;
		boolean useUnitVectors = true;
		GeneralPath ss = new GeneralPath();
		ss.moveTo((float) points.elementAt(0).x, (float) points.elementAt(0).y);
		// Points
		Point2D.Double x1 = points
				.elementAt(points.size() - 1);
		Point2D.Double p1 = points.elementAt(0);
		// The loop runs to size inclusive and indexes modulo size, so the last segment wraps back
		// to point 0 and closes the shape.
		for (int i = 1; i <= points.size(); i++) {
			Point2D.Double p2 = new Point2D.Double();
			Point2D.Double p3 = new Point2D.Double();
			Point2D.Double x2 = new Point2D.Double();
			Point2D.Double p4;
			p4 = points.elementAt(i % points.size());
			x2 = (Point2D.Double) points.elementAt((i + 1) % points.size())
					.clone();

			double d = Geometry.getVectorLength(Geometry.getVector(p1, p4));
			double c = curvature * d;

			Point2D.Double x1p4 = Geometry.getVector(x1, p4, useUnitVectors);
			Point2D.Double x2p1 = Geometry.getVector(x2, p1, useUnitVectors);

			// Zeroing y components when neighbouring points share a height keeps the control
			// points level, so flat runs stay flat instead of bulging.
			if (x1.y == p1.y)
				x1p4.y = 0.f;
			if (p1.y == p4.y) {
				x1p4.y = 0.f;
				x2p1.y = 0.f;
			}
			if (p4.y == x2.y)
				x2p1.y = 0.f;

			p2.x = p1.x + x1p4.x * c;
			p2.y = p1.y + x1p4.y * c;
			p3.x = p4.x + x2p1.x * c;
			p3.y = p4.y + x2p1.y * c;

			g2d.setColor(new Color(1.0F, 0.1F, 0.51F));
			g2d.setColor(new Color(0.1F, 0.1F, 0.51F));

			ss.curveTo(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);

			// Slides the window forward one point, so the current end becomes the next segment's
			// start.
			x1 = p1;
			p1 = p4;
		}
		
		// Fill the shape
		
		g2d.setPaint(fillcolor);
		g2d.fill(ss);
		// Draw the outline
		g2d.setColor(linecolor);
		g2d.draw(ss);
		
		return ss;
	}

	// Common tangent calculation 
	public static Vector<Point2D.Double> getCommonTangents(Circle circle1, Circle circle2) 
	{

		Circle c1, c2;
		Point2D.Double M1ht1, M1ht2;
		// With unequal radii, the smaller radius is taken off the larger circle. Tangents from the
		// smaller centre to that reduced circle are parallel to the outer tangents, and their
		// tangent points give the unit directions toward the real tangent points.
		if (circle1.r != circle2.r) {
			if (circle1.r > circle2.r) {
				c1 = circle1;
				c2 = circle2;
			} else {
				c1 = circle2;
				c2 = circle1;
			}
			Circle h1 = new Circle(c1.M, c1.r - c2.r);
			Vector<Point2D.Double> t = h1.getTangentPoints(c2.M);
			M1ht1 = Geometry.getVector(c1.M, t.elementAt(0), true);
			M1ht2 = Geometry.getVector(c1.M, t.elementAt(1), true);
		} else {
			c1 = circle1;
			c2 = circle2;
			// With equal radii the tangents run parallel to the centre line. The unit direction is
			// rotated to (y,−x) and negated to get the two normals. For example, centres (0,0) and
			// (10,0) with r=1 give the tangents (0,−1)–(10,−1) and (0,1)–(10,1).
			M1ht1 = Geometry.getVector(c1.M, c2.M, true);
			double x = M1ht1.x;
			M1ht1.x = M1ht1.y;
			M1ht1.y = -x;
			M1ht2 = new Point2D.Double();
			M1ht2.x = -M1ht1.x;
			M1ht2.y = -M1ht1.y;
		}
		// Start Points
		Point2D.Double T1p1 = new Point2D.Double(); // Point on c1
		Point2D.Double T2p1 = new Point2D.Double(); // Point on c1 (M1ht2 vector
													// with c1 as start point)
		T1p1.x = c1.M.x + M1ht1.x * c1.r;
		T1p1.y = c1.M.y + M1ht1.y * c1.r;
		T2p1.x = c1.M.x + M1ht2.x * c1.r;
		T2p1.y = c1.M.y + M1ht2.y * c1.r;

		// End Points
		Point2D.Double T1p2 = new Point2D.Double(); // Point on c2 (M1ht1 with c2
													// as start point)
		Point2D.Double T2p2 = new Point2D.Double(); // Point on c2 (M1ht2 with c2
													// as start point)
		T1p2.x = c2.M.x + M1ht1.x * c2.r;
		T1p2.y = c2.M.y + M1ht1.y * c2.r;
		T2p2.x = c2.M.x + M1ht2.x * c2.r;
		T2p2.y = c2.M.y + M1ht2.y * c2.r;
		// The order is: first tangent's point on c1, then its point on c2, then the same for the
		// second tangent.
		Vector<Point2D.Double> p = new Vector<Point2D.Double>(4);
		p.add(T1p1);
		p.add(T1p2);
		p.add(T2p1);
		p.add(T2p2);
		return p;
	}


	public static class Circle {
		/** Center of the circle. */
		Point2D.Double M;
		/** The radius. */
		double r;

		Circle(Point2D.Double center, double radius) {
			// The centre is cloned, so later changes to the caller's point do not move this
			// circle.
			this.M = (Point2D.Double) center.clone();
			this.r = radius;
		}

		/**
		 * Subtracting the two circle equations gives their common chord line, which is then put
		 * back into this circle's equation. The method always returns two points: they coincide
		 * when the circles touch, and hold NaN when a square root is negative. Concentric circles
		 * return two (0,0) points.
		 */
		public Vector<Point2D.Double> intersectWithCircle(Circle circle2) {
			double x1 = M.x;
			double y1 = M.y;
			double r1 = r;
			double x2 = circle2.M.x;
			double y2 = circle2.M.y;
			double r2 = circle2.r;
			double resultX1 = 0;
			double resultX2 = 0;
			double resultY1 = 0;
			double resultY2 = 0;

			// Worked case: (0,0) r=5 and (6,0) r=5 give x=3, then y=±4.
			if (y1 == y2 && x2 != x1) {
				resultX1 = x1 + (r1 * r1 - r2 * r2 + x2 * x2 + x1 * x1 - 2
						* x1 * x2)
						/ (2 * x2 - 2 * x1);
				resultX2 = resultX1;
				// substitute resultX into the equations
				double p1 = y1 * y1 - r1 * r1 + resultX1 * resultX1 - 2 * x1
						* resultX1 + x1 * x1;
				resultY1 = y1 + Math.sqrt(y1 * y1 - p1);
				resultY2 = y1 - Math.sqrt(y1 * y1 - p1);
			} else if (x2 == x1 && y2 != y1) {
				resultY1 = y1 + (r1 * r1 - r2 * r2 + y2 * y2 + y1 * y1 - 2
						* y1 * y2)
						/ (2 * y2 - 2 * y1);
				resultY2 = resultY1;
				// substitute resultY into the equations
				double q1 = x1 * x1 + resultY1 * resultY1 - 2 * y1 * resultY1
						+ y1 * y1 - r1 * r1;
				resultX1 = x1 + Math.sqrt(x1 * x1 - q1);
				resultX2 = x1 - Math.sqrt(x1 * x1 - q1);
			} else if (x2 == x1 && y2 == y1) {
				// Do nothing
			} else { // x2!=x1 && y2!=y1
				double c1 = (Math.pow(r1, 2) - Math.pow(r2, 2) - Math.pow(x1, 2)
						+ Math.pow(x2, 2) - Math.pow(y1, 2) + Math.pow(y2, 2))
						/ (2 * x2 - 2 * x1);
				// The chord line is x = c1 + c2·y. The y values below invert it, and a·x² − b·x +
				// c = 0 is solved by the quadratic formula.
				double c2 = (y1 - y2) / (x2 - x1);
				double a = 1 + 1 / Math.pow(c2, 2);
				double b = 2 * x1 + 2 * y1 / c2 + 2 * c1 / Math.pow(c2, 2);
				double c = Math.pow(x1, 2) + Math.pow(c1, 2) / Math.pow(c2, 2)
						+ 2 * y1 * c1 / c2 + Math.pow(y1, 2) - Math.pow(r1, 2);
				resultX1 = b / a / 2 + Math.sqrt(Math.pow(b / a, 2) / 4 - c / a);
				resultX2 = b / a / 2 - Math.sqrt(Math.pow(b / a, 2) / 4 - c / a);
				resultY1 = 1 / c2 * resultX1 - c1 / c2;
				resultY2 = 1 / c2 * resultX2 - c1 / c2;
			}
			Vector<Point2D.Double> intersections = new Vector<Point2D.Double>();
			intersections.add(new Point2D.Double(resultX1, resultY1));
			intersections.add(new Point2D.Double(resultX2, resultY2));
			return intersections;
		}

		/**
		 * The circle with segment M–P as its diameter cuts this circle where the angle M–T–P is
		 * right, and those points are the tangent points from P.
		 */
		public Vector<Point2D.Double> getTangentPoints(Point2D.Double P) {
			Point2D.Double TM = new Point2D.Double((P.x + M.x) / 2.0,
					(P.y + M.y) / 2.0);
			double tr = Math.sqrt(Math.pow(P.x - M.x, 2)
					+ Math.pow(P.y - M.y, 2)) / 2.0;
			Circle tc = new Circle(TM, tr);
			return intersectWithCircle(tc);
		}

	}
	
	public static boolean equalPoints(Point2D.Double p1, Point2D.Double p2) {
		// The comparison is exact, with no tolerance.
		if (p1.x == p2.x && p1.y == p2.y)
			return true;
		return false;
	}

	/* Finds the intersection point between two lines */
	public static Point2D.Double intersection(Line2D.Double l1, Line2D.Double l2) {
		// Returns null when the segments do not cross, share an endpoint, or are parallel (d is
		// 0). Otherwise the determinant formula gives the crossing point of the two lines.
		if (l1.intersectsLine(l2)) {
			if (equalPoints((Point2D.Double) l1.getP1(),
							((Point2D.Double) l2.getP1())))
				return null;
			if (equalPoints((Point2D.Double) l1.getP2(),
							((Point2D.Double) l2.getP1())))
				return null;
			if (equalPoints((Point2D.Double) l1.getP1(),
							((Point2D.Double) l2.getP2())))
				return null;
			if (equalPoints((Point2D.Double) l1.getP2(),
							((Point2D.Double) l2.getP2())))
				return null;
		} else {
			return null;
		}
		double d = (l1.x1 - l1.x2) * (l2.y1 - l2.y2) - (l1.y1 - l1.y2)
				* (l2.x1 - l2.x2);

		if (d == 0)
			return null;

		double xi = ((l2.x1 - l2.x2)
				* (l1.x1 * l1.y2 - l1.y1 * l1.x2) - (l1.x1 - l1.x2)
				* (l2.x1 * l2.y2 - l2.y1 * l2.x2))
				/ d;
		double yi = ((l2.y1 - l2.y2)
				* (l1.x1 * l1.y2 - l1.y1 * l1.x2) - (l1.y1 - l1.y2)
				* (l2.x1 * l2.y2 - l2.y1 * l2.x2))
				/ d;
		return new Point2D.Double(xi, yi);
	}
}
