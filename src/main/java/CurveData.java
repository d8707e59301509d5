import java.awt.Color;

/**
 * PlotCanvas's cache entry for one plotted curve: its pixels, which segments are drawn, its zeros,
 * and the view and canvas size it was computed for.
 */
public class CurveData
{
	String name;
	int[] xPixels;
	int[] yPixels;
	boolean[] segmentValid;
	Color color;
	int pointCount;
	int zeroCount;
	/**
	 * exportCurves refines the zeros in place.
	 */
	double[] zeroList;

	private double xMin, xMax, yMin, yMax;
	private int width, height;

	public CurveData(String name, int[] xPixels, int[] yPixels, boolean[] segmentValid, Color color,
	                 double xMin, double xMax, double yMin, double yMax, int sampleCount,
	                 int width, int height, int zeroCount, double[] zeroList)
	{
		this.name = name;
		this.xPixels = xPixels;
		this.yPixels = yPixels;
		this.segmentValid = segmentValid;
		this.color = color;
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		this.pointCount = sampleCount;
		this.width = width;
		this.height = height;
		this.zeroCount = zeroCount;
		this.zeroList = zeroList;
	}

	/**
	 * True when the view, the sample count or the canvas size differs from the one the curve was
	 * made with.
	 */
	public boolean needsRecompute(double xMin, double xMax, double yMin, double yMax,
	                              int sampleCount, int width, int height)
	{
		return xMin != this.xMin || xMax != this.xMax || yMin != this.yMin || yMax != this.yMax
			|| sampleCount != pointCount || width != this.width || height != this.height;
	}
}
