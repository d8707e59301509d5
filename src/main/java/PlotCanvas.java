import com.fenlatia.math.Differentiator;
import com.fenlatia.math.Evaluator;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* The <code>PlotCanvas</code> class is a 2D plot area where
* the user can graph mathematical functions. The drawing area
* also acts as its own controller.
* <p>
* <code>PlotCanvas</code> allows zoom and drag (via the mouse) to select
* a window. The design uses a caching strategy which avoids full plot
* recomputation when the view has not changed.
*
* 	@see java.awt.Canvas
* 	@see CurveData
*/
public final class PlotCanvas extends Canvas implements MouseListener, MouseMotionListener
{
	/**
	* Object that listens for events
	*
	*	@see GraphView
	*/
	private GraphView listener;

	/**
	* Object that handles the math expression evaluation.
	*
	*	@see Evaluator
	*/
	private Evaluator evaluator;

	/**
	* Object that symbolically differentiate math expressions.
	*
	*	@see Differentiator
	*/
	private Differentiator differentiator;

	/**
	* Background color for the panel
	*/
	private Color background;

	/**
	* Foreground color for the panel
	*/
	private Color foreground;

	/**
	* Curves which are currently displayed, keyed by their formula
	*/
	private Hashtable curves;

	/**
	* List of variable assignments that are used.
	*/
	private Hashtable variables;

	/**
	* Name of the x axis variable
	*/
	private String variableName = "";

	/**
	 * Visible world window; mouseReleased writes it and plotFunction reads it, so xMin must stay
	 * below xMax and yMin below yMax.
	 */
	public double xMin;
	public double xMax;
	public double yMin;
	public double yMax;

	/**
	 * Number of samples per curve; it also sizes every per-curve array in plotFunction.
	 */
	public int sampleCount;

	/**
	 * View settings as of the last viewChanged call, compared exactly to detect zoom or
	 * resampling.
	 */
	private double lastXMin;
	private double lastXMax;
	private double lastYMin;
	private double lastYMax;

	private int lastSampleCount;

	/**
	 * Fractions of the width and height where the y and x axes sit, set only by drawAxes and read
	 * by plotFunction. For x in -10..10 and y in -10..10 both are 0.5.
	 */
	private double axisXFraction;
	private double axisYFraction;

	private Font font;
	private FontMetrics fontMetrics;
	private String coordinateText = "";

	// state used to draw the selection rectangle.
	private int rectX = -1;
	private int rectY = -1;
	private int pressX = -1;
	private int pressY = -1;
	private int rectWidth = 1;
	private int rectHeight = 1;
	private boolean dragging = false;
	Color xorColor;

	/**
	*	Maintains the evaluation state of the previous evaluation by
	* keeping the last argument and the last functional value.
	* This value is used for checking sign changes to find zeroes.
	*
	*	@see #plotFunction(String, Graphics)
	*/
	double previousSampleX;
	double previousSampleY;

  /**
  * Just create a new canvas and shows it.
  */
	public PlotCanvas()
	{
		xMin = -10.0;
		xMax = 10.0;
		yMin = -10.0;
		yMax = 10.0;

		sampleCount = 200;

		lastXMin = xMin;
		lastXMax = xMax;
		lastYMin = yMin;
		lastYMax = yMax;

		lastSampleCount = sampleCount;

		evaluator = new Evaluator();
		differentiator = new Differentiator();

		variableName = "x";

		curves = new Hashtable(100);
		variables = new Hashtable(10);

		background = Color.black;
		foreground = Color.white;

		xorColor = new Color(Color.yellow.getRGB());

		setBackground(background);
		setForeground(foreground);

		font = new Font("TimesRoman", Font.PLAIN, 9);

		setFont(font);
		// Captured once with this font for the coordinate readout in mouseMoved.
		fontMetrics = getFontMetrics(font);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

  /**
  * Creates a new canvas with the specified background and foreground colors.
  *
  * 	@param background Note the use of <code>java.awt.Color</code>
  */
	public PlotCanvas(Color background, Color foreground)
	{
		// Sets defaults and registers the mouse listeners before the given colors replace the
		// defaults.
		this();

		this.background = background;
		this.foreground = foreground;

		setBackground(this.background);
		setForeground(this.foreground);
	}

  /**
  * Creates a new canvas with the specified background and foreground
  * atttached to the designated listener object.
  *
  * 	@param listener the GraphView object associated with the future canvas
  * 	@param background Note the use of <code>java.awt.Color</code>
  * 	@param foreground Note the use of <code>java.awt.Color</code>
  */
	public PlotCanvas(GraphView listener, Color background, Color foreground)
	{
		this();

		this.listener = listener;
		this.background = background;
		this.foreground = foreground;

		setBackground(this.background);
		setForeground(this.foreground);
	}

  /**
  * Creates a new canvas atttached to the designated listener object.
  *
  * 	@param listener the GraphView object associated with the future canvas
  */
	public PlotCanvas(GraphView listener)
	{
		this();	// call the PlotCanvas() constructor

		this.listener = listener;
	}

  /**
  * Creates a new canvas attached to the designated listener
  * and with the specified <hashtable name="variable_name"<variable_value>>
  * of variables & values
  */
	public PlotCanvas(GraphView listener, Hashtable variables)
	{
		// call the PlotCanvas(GraphView) constructor
		this(listener);

		// The caller's table is used directly, so plotting binds the axis variable in that same
		// table and then restores the table's own value.
		if (variables != null && variables instanceof Hashtable) this.variables = variables;
	}

  /**
  * Creates a new canvas attached to the designated GraphView listener
  * and with the specified <hashtable name="variable_name"<variable_value>>
  * of variables & values, using the given colors.
  */
	public PlotCanvas(GraphView listener, Hashtable h, Color background, Color foreground)
	{
		// call the PlotCanvas(GraphView, Hashtable) constructor
		this(listener, h);

		this.background = background;
		this.foreground = foreground;

		setBackground(this.background);
		setForeground(this.foreground);
	}

  /**
  * This method is the triggering event for rendering.
  */
	public void paint(Graphics _pCanvas)
	{
		// Errors are reported to the listener and never reach the AWT paint thread.
		try
		{
			paintContent(_pCanvas);
		}
		catch(Exception e) { if (listener != null) listener.showMessage(e.getMessage()); }
	}

  /**
  * This method actually does the dirty work whenever a paint
  * or a repaint is requested.
  */
  public final void paintContent(Graphics _pCanvas) throws Exception
  {
    // clear the canvas
    _pCanvas.setColor(background);
    _pCanvas.fillRect(0,0,this.getSize().width,this.getSize().height);

    // display the axes
    _pCanvas.setColor(foreground);
    drawAxes(_pCanvas);

    // display the curves
    drawCurves(_pCanvas);
  }

  /**
  * This method redraws the whole panel depending on the settings
  * and on the functions stored in the hashtable
  */
  public final void redraw() throws Exception
  {
    Graphics _pCanvas = getGraphics();

    try { paintContent(_pCanvas); }
    finally { _pCanvas.dispose(); }
  }

  /**
  * Clears the panel & curve cache
  */
  public final void clearCurves()
  {
    Graphics _pCanvas = getGraphics();

    curves.clear();

    _pCanvas.setColor(background);
		_pCanvas.fillRect(0,0,this.getSize().width,this.getSize().height);

		// display the axes
		_pCanvas.setColor(foreground);
		drawAxes(_pCanvas);
		_pCanvas.dispose();
  }

  /**
  * Removes a curve from the panel & its curve from cache and
  * redraws the panel
  */
	public final void removeCurveAndRedraw(String item)
	{
		removeCurve(item);

    try { redraw(); }
    catch(Exception e) { if (listener != null) listener.showMessage(e.getMessage()); }
	}

  /**
  * Redraws only the axes of the panel
  */
	public final void redrawAxes()
	{
		Graphics _pCanvas = getGraphics();

		this.drawAxes(_pCanvas);

		_pCanvas.dispose();
	}

  /**
  * Draws the main X an Y axes with a mark at each unit.
  */
  public final void drawAxes(Graphics _pCanvas)
  {
    int width = this.getSize().width;
    int height = this.getSize().height;

    // With xMin -10 and xMax 30 the y axis sits at 0.25 of the width.
    axisXFraction = -xMin/(xMax-xMin);
    axisYFraction = yMax/(yMax-yMin);

    // x axis
    _pCanvas.drawLine(0,(int)Math.round(height*axisYFraction),width,(int)Math.round(height*axisYFraction));
    // y axis
    _pCanvas.drawLine((int)Math.round(width*axisXFraction),0,(int)Math.round(width*axisXFraction),height);

    // One tick per world unit, for example 400 pixels over 20 units gives a tick every 20 pixels.
    // Each pair of loops walks outward from the axis in both directions.
    double pixelsPerUnit = (width)/Math.abs(xMax-xMin);

    for (double pixelCounter = width*axisXFraction; pixelCounter < width; pixelCounter+=pixelsPerUnit)
      _pCanvas.drawLine((int)Math.round(pixelCounter),(int)Math.round(height*axisYFraction),
      												 (int)Math.round(pixelCounter),(int)Math.round(height*axisYFraction)-2);

    for (double pixelCounter = width*axisXFraction; pixelCounter > 0; pixelCounter-=pixelsPerUnit)
      _pCanvas.drawLine((int)Math.round(pixelCounter),(int)Math.round(height*axisYFraction),
      												 (int)Math.round(pixelCounter),(int)Math.round(height*axisYFraction)-2);

    pixelsPerUnit = height/Math.abs(yMax-yMin);

    for (double pixelCounter = height*axisYFraction; pixelCounter < height; pixelCounter+=pixelsPerUnit)
      _pCanvas.drawLine((int)Math.round(width*axisXFraction),(int)Math.round(pixelCounter),
      												 (int)Math.round(width*axisXFraction)+2,(int)Math.round(pixelCounter));

    for (double pixelCounter = height*axisYFraction; pixelCounter > 0; pixelCounter-=pixelsPerUnit)
      _pCanvas.drawLine((int)Math.round(width*axisXFraction),(int)Math.round(pixelCounter),
      												 (int)Math.round(width*axisXFraction)+2,(int)Math.round(pixelCounter));

  }

  /**
  * This is the core method since it is used to compute numerical
  * representation of functions and store them in memory using the
  * curve caching scheme.
  *
  *	@param function The mathematical function you want to plot.
  */
  public final void plotFunction(String function, Graphics _pCanvas) throws Exception
  {
    // With -10..10 and 200 samples each step is 0.1.
    double deltaX = (xMax - xMin)/sampleCount;

    // draw elements
    boolean pixelConnectionFlags[] = new boolean[sampleCount];
    int xPixels[] = new int[sampleCount];
    int yPixels[] = new int[sampleCount];
    // A zero is recorded at most once per sample, so sampleCount entries always suffice.
    double zeroList[] = new double[sampleCount];

    // curve save structures
    int yMaxPixel = this.getSize().height;
    int xMaxPixel = this.getSize().width;

    // whether the current sample is a finite, visible value
    boolean valid = false;

    int zeroCount = 0;

    // remember x and y value to find zeros during the drawing
    double x = 0.0;
    double z = 0;
    double lastZ = 0.0;

    // check for view changes to redraw axes
    if (viewChanged()) redraw();

    // check for empty evaluation string
    // or just exits on an already present evaluation
    if (function.equals(""))	return;
    else if (this.hasCurve(function)) return;

    // A value the table already holds under the axis variable's name is put back afterwards.
    Object savedValue = variables.get(variableName);

    try
    {
	    // compute z values
	    for (int i=0; i<sampleCount; i++)
	    {
		    // start at the left of the graph & compute onto the axe
		    x = xMin+i*deltaX;
		    // Example: width 400, 200 samples, i = 50 gives pixel 100; the last sample lands at
		    // 398.
		    xPixels[i] = (int)Math.round((double)(i*xMaxPixel)/sampleCount);

		    // refresh function value and then update pixel coordinates
		    lastZ = z;
		    // Validity of the previous sample, kept before valid is overwritten for this one.
		    boolean lastValid = valid;
		    // Values are stored as strings; the binding is removed again in the finally block.
		    variables.put(variableName,String.valueOf(x));
		    z = evaluator.evaluate(function,variables);

		    valid = !Double.isNaN(z) && !Double.isInfinite(z);

		    pixelConnectionFlags[i] = false;

		    // clamp values outside of the visual region and mark them as not connectable
		    if (z > Math.abs(yMax-yMin)+0.5*(yMax+yMin))
		    {
		  		// Values beyond one full span past the window centre are pinned there and marked
		  		// invalid, so no segment is drawn into them. For -10..10 on 400 pixels, z above 20
		  		// maps to pixel -200.
		  		yPixels[i] = (int)Math.round(yMaxPixel*axisYFraction-(Math.abs(yMax-yMin)+0.5*(yMax+yMin))*yMaxPixel/(yMax-yMin));
		  		valid = false;
		    }
		    else
		    {
					if (z < -Math.abs(yMax-yMin)+0.5*(yMax+yMin))
					{
						yPixels[i] = (int)Math.round(yMaxPixel*axisYFraction-(-Math.abs(yMax-yMin)+0.5*(yMax+yMin))*yMaxPixel/(yMax-yMin));
		  			valid = false;
					}
					else
					{
						// Example: 400 pixels tall, axis at 0.5, z = 5 gives 200 - 5*400/20 = 100.
						yPixels[i] = (int)Math.round(yMaxPixel*axisYFraction-z*yMaxPixel/(yMax-yMin));
					}
		    }

		    // draw line between 2 points only if the segment is smooth enough
		    if (i > 0 && lastValid && valid)
		    {
		      if (this.isSmoothSegment(function,xMin+(i-1)*deltaX,xMin+i*deltaX,lastZ,z,1))
		        pixelConnectionFlags[i] = true;
		    }

		    // search for zeroes
		    if (pixelConnectionFlags[i])
		    {
		      // Only connected segments are checked, so a sign flip across a gap or jump is not
		      // taken as a zero. previousSampleX and previousSampleY already hold sample i-1 here.
		      if (previousSampleY >= 0 && z < 0 || z >= 0 && previousSampleY < 0)
		      {
		        // Rough seed that exportCurves later refines with Newton's method; samples 1.0 and
		        // 1.1 give 1.05.
		        zeroList[zeroCount] = x - (x-previousSampleX)/2.0;
		        zeroCount++;
		      }
		    }

		    // don't forget to maintain the state based info (e.g. previous values)
		    previousSampleX = x;
		    previousSampleY = z;
	    }

			// Drawing starts only after every sample has been evaluated, so an evaluation
			// exception draws nothing and caches nothing.
			for (int i = 0; i < sampleCount; i++)
			{
					if (i > 0 && pixelConnectionFlags[i])
					{
						_pCanvas.drawLine(xPixels[i-1],yPixels[i-1],xPixels[i],yPixels[i]);
					}
			}

	    // add curve to the collection
	    this.addCurve(function,xPixels,yPixels,pixelConnectionFlags,_pCanvas.getColor(),zeroCount,zeroList);
    }
    finally
    {
			//  remove the temporary variable
    	variables.remove(variableName);
    	if (savedValue != null) variables.put(variableName, savedValue);
    }
  }

  /**
  * Tells whether the segment between two samples can be drawn as a line,
  * recursively bisecting it while the slope is steep.
  */
  public final boolean isSmoothSegment(String function, double x1, double x2, double y1, double y2, int level)
  {
  	// Slopes above this are taken as a discontinuity and never joined.
  	int filterCoef = 8000;

  	// The accepted slope doubles with each bisection level: 4, 8, 16 and so on. By level 2048 the
  	// limit 8192 exceeds 8000, so any finite slope ends the recursion.
  	if (Math.abs((y2-y1)/(x2-x1)) < 4*(level))
  		return true;
  	else if (Math.abs((y2-y1)/(x2-x1)) > filterCoef)
  		return false;

  	// partial results: get the middle point
  	double y3 = 0.0;

  	// Overwrites the axis variable; plotFunction rebinds it for each sample, so its loop is
  	// unaffected.
  	variables.put(variableName,String.valueOf((x1+x2)/2.0));
  	try
  	{
  	  y3 = evaluator.evaluate(function,variables);
  	}
  	catch (Exception e)
  	{
  		// A midpoint that fails to evaluate counts as a break in the curve.
  		return false;
  	}

  	if (Double.isNaN(y3) || Double.isInfinite(y3))
  		return false;

  	// Both slopes share the full width, so this recurses into the half with the larger change in
  	// y.
  	if (Math.abs((y2-y3)/(x2-x1)) < Math.abs((y3-y1)/(x2-x1)))
  		return isSmoothSegment(function,x1,(x1+x2)/2.0,y1,y3,2*level);
  	else
  		return isSmoothSegment(function,(x1+x2)/2.0,x2,y3,y2,2*level);
  }

  /**
  *	@return The math formulas of the functions displayed on the panel,
  * each followed by its zeroes refined with Newton's method.
  */
  public String exportCurves()
  {
    String handledCurve;
    double zero;

    CurveData curveHandler;
    // Hashtable order is unspecified, so curves come out in no fixed order.
    Enumeration currentI = curves.elements();
    double[] zeroList;

    StringBuffer exportData = new StringBuffer(1024);
    for (; currentI.hasMoreElements(); )
    {
      // Java needs casting here
      curveHandler = (CurveData)currentI.nextElement();

      handledCurve = curveHandler.name;

      exportData.append("#######################################################################\n");
      exportData.append('#').append(handledCurve).append('\n');
      exportData.append("#######################################################################\n");
      exportData.append('\n');

      // refine the zeroes in place in the curve's array
      int zeroCount = curveHandler.zeroCount;
      // This is the curve's own array, so refined zeroes replace the sampled estimates in the
      // cache, and a later export starts from them.
      zeroList = curveHandler.zeroList;

      for (int i=zeroCount-1; i>=0;i--)
      {
        // try 10 times
        zero = newtonRefine(handledCurve,zeroList[i],10);

        // write to the output handler
        if (!Double.isNaN(zero))
        {
        	zeroList[i] = zero;
        	exportData.append("x=").append(zero).append('\n');
        }
      }
      exportData.append('\n');
    }

    return exportData.toString();
  }

  // symbolically differentiate the function then put newton's method on it
  private double newtonRefine(String equation, double seed, int nbOfIterations)
  {
    double x = seed;
    // The plot's own variables, with the axis variable bound to the current guess.
    Hashtable store = (Hashtable)variables.clone();

    try
    {
      // Only the first result of the differentiation is used as the derivative.
      String fPrime = differentiator.differentiate(equation,variableName)[0];

      for (int i = 0; i < nbOfIterations; i++)
      {
	      store.put(variableName,String.valueOf(x));
      	// One Newton step x - f/f'. For x*x-2 from 1.5 it gives 1.5 - 0.25/3, about 1.41667.
      	x = x - evaluator.evaluate(equation,store)/evaluator.evaluate(fPrime,store);
      }

      return x;
    }
    catch (Exception e) { }

    // if we are here, something went wrong...
    return Double.NaN;
  }

  /**
  * Draws one curve on the canvas
  *
  *	@param curveHandler the cached curve to be drawn
  */
  public void drawCurve(CurveData curveHandler, Graphics _pCanvas) throws Exception
  {
    // reset color
    _pCanvas.setColor(curveHandler.color);

    // if zoom has really changed, then recompute.
    if (curveHandler.needsRecompute(xMin, xMax, yMin, yMax,
    															  sampleCount, this.getSize().width, this.getSize().height))
    {
      // The formula must be removed first, because plotFunction returns early for a formula
      // already in the cache.
      String curveFormula = curveHandler.name;
      removeCurve(curveHandler.name);
      plotFunction(curveFormula,_pCanvas);
      return;
    }

    // recall how we paint a curve
    for (int i = 1; i < curveHandler.pointCount; i++)
    {
    	if (i > 0 && curveHandler.segmentValid[i])
    	{
        _pCanvas.drawLine(curveHandler.xPixels[i-1],curveHandler.yPixels[i-1],curveHandler.xPixels[i],curveHandler.yPixels[i]);
    	}
    }
  }

  /**
  * Plots one function directly on the screen without redrawing the axes
  */
  public final void plotFunctionOnScreen(String function) throws Exception
  {
    Graphics _pCanvas = getGraphics();

    try { plotFunction(function,_pCanvas); }
    finally { _pCanvas.dispose(); }
  }

  public final void drawCurves(Graphics _pCanvas) throws Exception
  {
    CurveData curveHandler;

    // drawCurve may replace cache entries, so the loop walks a copy of the cache.
    Enumeration currentI = ((Hashtable)curves.clone()).elements();

    for (; currentI.hasMoreElements(); )
    {
      curveHandler = (CurveData)currentI.nextElement();

      drawCurve(curveHandler,_pCanvas);
    }
  }

  /**
  * Redraws only the curves of the panel without redrawing the axes
  */
  public final void drawCurvesOnScreen() throws Exception
  {
    Graphics _pCanvas = getGraphics();

    try { drawCurves(_pCanvas); }
    finally { _pCanvas.dispose(); }
  }

  /**
  * This method adds a new curve to the current list
  *
  *	@param pixelConnectionFlags Boolean helper parameter to draw gaps in a function.
  *	@return A boolean value indicating its failure or success.
  */
  private final boolean addCurve(String curveFormula, int[] xPixels, int[] yPixels, boolean[] pixelConnectionFlags, Color color,
  															 int zeroCount, double[] zeroList)
  {
    // Snapshots the current view and canvas size so needsRecompute can compare them later.
    CurveData curveComp = new CurveData(curveFormula,xPixels,yPixels,pixelConnectionFlags,color,
    												xMin,xMax,yMin,yMax,sampleCount,this.getSize().width, this.getSize().height,zeroCount,zeroList);

    // An existing entry under the same formula is kept, and the new data is dropped.
    if (!curves.containsKey(curveFormula))
    {
      curves.put(curveFormula,curveComp);

      return true;
    }
    else return false;
  }

  /**
  * This method is only used to get the function list.
  *	@see java.util.Dictionary
  */
  public final Enumeration getCurveNames() { return curves.keys(); }

  /**
  * Sets the name of the x axis variable.
  */
	public final void setVariableName(String var) { variableName = var; }

  /**
  * This method removes a curve from the list, giving its math expression identity.
  */
  private final void removeCurve(String curveFormula) { curves.remove(curveFormula); }

  /**
  * This method indicates if a certain curve is already present in the displayed
  * panel, so that the same curve is not computed twice with this caching scheme.
  *
  *	@param curveFormula The curve to search for.
  *	@return A boolean value indicating its failure or success.
  */
  private final boolean hasCurve(String curveFormula)
  {
    return curves.containsKey(curveFormula);
  }

  /**
  * This method tells if the view has changed since the last call and
  * remembers the current view parameters.
  *
  *	@return true if any view parameter changed, false otherwise.
  */
	public final boolean viewChanged()
	{
	  // Exact comparison; as a side effect the current view is recorded, so a second call with no
	  // change in between returns false.
	  if (sampleCount == this.lastSampleCount
	  			&& xMin == lastXMin && xMax == lastXMax
	      		&& yMin == lastYMin && yMax == lastYMax)
	  	return false;
	  else
	  {
	  	this.lastSampleCount = sampleCount;
	  	this.lastXMin = xMin;
	  	this.lastXMax = xMax;
	  	this.lastYMin = yMin;
	  	this.lastYMax = yMax;

	  	return true;
	  }
	}

	public void mousePressed(MouseEvent event)
	{
		// The anchor is set only outside a drag, so it stays fixed while the rectangle grows.
		if (!dragging)
		{
			pressX	= event.getX();
			pressY	= event.getY();

			rectX	= event.getX();
			rectY = event.getY();
		}
	}

	public void mouseReleased(MouseEvent event)
	{
	  int tpX = event.getX();
	  int tpY = event.getY();

		if (dragging)
		{
			dragging = false;

			double xSpan = this.xMax-this.xMin;
			double ySpan = this.yMax-this.yMin;

			int xSize = getSize().width;
			int ySize = getSize().height;

			// zoom only when the selected area is large enough
			if (rectWidth > 5 && rectHeight > 5)
			{
				// Each new bound is taken from the old one before it changes. Example: width 400,
				// span 20, xMin -10, press at 100 and release at 300 give -5..5.
				this.xMax = this.xMin + (tpX*xSpan/xSize);
				this.xMin += pressX*xSpan/xSize;

				// Screen y grows downward, so offsets are subtracted from yMax.
				this.yMin = this.yMax - (tpY*ySpan/ySize);
				this.yMax -= pressY*ySpan/ySize;

				// area has been selected backwards
				if (this.xMin > this.xMax)
				{
				  double tempMax = this.xMax;

				  this.xMax = this.xMin;
				  this.xMin = tempMax;
				}

				if (this.yMin > this.yMax)
				{
				  double tempMax = this.yMax;

				  this.yMax = this.yMin;
				  this.yMin = tempMax;
				}
			}

      try { this.redraw(); }
      catch(Exception exception) { if (listener != null) listener.showMessage(exception.getMessage()); }

      // Called after every drag, including one too small to zoom.
      if (listener != null) listener.setViewWindow(xMin,xMax,yMin,yMax);
		}
	}

	public void mouseDragged(MouseEvent event)
	{
		Graphics _pCanvas = getGraphics();

		int tpX = event.getX();
		int tpY = event.getY();

		_pCanvas.setColor(background);
		// In XOR mode drawing the same rectangle twice restores the pixels beneath, which is how
		// the previous frame is erased.
		_pCanvas.setXORMode(xorColor);

		// erase the previous rectangle
		if (dragging)
	  	_pCanvas.drawRect(rectX,rectY,rectWidth,rectHeight);

		rectWidth=Math.abs(tpX-pressX);
		rectHeight=Math.abs(tpY-pressY);

		// The rectangle's origin is the smaller corner, so it can be drawn in any drag direction.
		rectX=(tpX<pressX)?tpX:pressX;
		rectY=(tpY<pressY)?tpY:pressY;

		_pCanvas.drawRect(rectX,rectY,rectWidth,rectHeight);
		_pCanvas.dispose();

		dragging = true;

		// update displayed coordinates
	  this.mouseMoved(event);
	}

  public void mouseMoved(MouseEvent event)
  {
    final int BORDER = 8;
    StringBuffer buffer = new StringBuffer(50);

    // current coordinates of mouse cursor on top of drawing panel
    int xCoord = event.getX();
    int yCoord = event.getY();

    int sizeX = this.getSize().width;
    int sizeY = this.getSize().height;

    // previous string length for performance erase usage
    int previousStrLen = fontMetrics.stringWidth(coordinateText);

  	// draw interactive position info
    int fontHeight = fontMetrics.getHeight();

    Graphics _g = this.getGraphics();

  	// generate updated coordinates
  	buffer.append("( ");
  	// Pixel to world: width 400 over -10..10 maps x = 100 to -5; y is inverted from yMax.
  	buffer.append(xMin + (xCoord)*(Math.abs(xMax-xMin)/sizeX));
  	buffer.append(" ; ").append(yMax - yCoord*(Math.abs(yMax-yMin)/sizeY));
  	buffer.append(" )");

  	coordinateText = buffer.toString();

  	// find integer maximum between the new text length and the
  	// previously written string to erase the old text
  	int strSize = fontMetrics.stringWidth(coordinateText);
  	// The wider of the old and new text is cleared, so no part of the old readout remains.
  	int levelMaxStr = (strSize<previousStrLen)?previousStrLen:strSize;

  	_g.setColor(background);
  	_g.fillRect(sizeX-levelMaxStr-BORDER,sizeY-fontHeight-BORDER,levelMaxStr+2,fontHeight+2);

    // repaint the part left uncovered by a shorter text
    if ((previousStrLen+2)-strSize > 0)
    {
      // When the new text is shorter, the strip it no longer covers is repainted from the plot
      // contents.
      _g.clipRect(sizeX-previousStrLen-BORDER,sizeY-fontHeight-BORDER,
                        (previousStrLen+2)-strSize,fontHeight+2);

			try { this.paintContent(_g); } catch(Exception e) { }

			_g.dispose();

    	// The clip cannot be widened again, so a fresh context is needed to draw the text.
    	_g = this.getGraphics();
    }

  	_g.setColor(foreground);
  	_g.drawString(coordinateText,sizeX-strSize-BORDER,sizeY-BORDER);

  	_g.dispose();
  }


	public void mouseClicked(MouseEvent event) {  }
	public void mouseEntered(MouseEvent event) { }
	public void mouseExited(MouseEvent event) { }

}
