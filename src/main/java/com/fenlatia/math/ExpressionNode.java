/*
 * Tree node of one of three kinds: a binary or unary compound with a name and child nodes, a text
 * leaf, or a number leaf. The constructor that is called sets the kind tag, and fields the kind
 * does not use keep their defaults.
 */
package com.fenlatia.math;

public class ExpressionNode
{
    public static int TYPE_STRING = 1;
    public static int TYPE_NUMBER = 2;
    public static int TYPE_COMPOUND = 3;
    public static int TYPE_RESERVED = 4;
    
    /**
     * Every constructor overwrites this starting kind, so a built node never reports it.
     */
    public static int TYPE_NONE = -1;
    
    private String name = "";
    
	private ExpressionNode left;
	private ExpressionNode right;
	/**
	 * Set to 2 for binary and 1 for unary compounds; leaves keep 0.
	 */
	private int arity;
	
	private int kind = TYPE_NONE;
	
	/**
	 * NaN marks a node with no number, so compound and text nodes return NaN from getNumber.
	 */
	private double number = Double.NaN;
	private String text = "";
	
	//Compound
	public ExpressionNode(String name, ExpressionNode l, ExpressionNode r)
	{
		left = l;
		right = r;
		
		this.name = name;
		
		arity = 2;
		
		kind = TYPE_COMPOUND;
	}
	
	//Compound
	public ExpressionNode(String name, ExpressionNode l)
	{
		left = l;
		// A unary compound always has a null right child; callers should check arity before
		// reading it.
		right = null;
		
		this.name = name;
		
		arity = 1;
		
		kind = TYPE_COMPOUND;
	}
	
	public ExpressionNode(String t)
	{
		text = t;
		
		kind = TYPE_STRING;
	}
	
	public ExpressionNode(double n)
	{
		number = n;
		
		kind = TYPE_NUMBER;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the number
	 */
	public double getNumber() {
		return number;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the arity
	 */
	public int getArity() {
		return arity;
	}

	/**
	 * @return the kind
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * @return the left
	 */
	public ExpressionNode getLeft() {
		return left;
	}

	/**
	 * @return the right
	 */
	public ExpressionNode getRight() {
		return right;
	}


	
}
