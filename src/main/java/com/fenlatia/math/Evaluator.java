package com.fenlatia.math;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Computes the value of an expression. Names other than the constants pi, euler, infinity and
 * nan are looked up in the variable table, whose values are expression strings evaluated with the
 * same table. Domain cases follow java.lang.Math, so sqrt(-1) is NaN and 1/0 is Infinity.
 */
public class Evaluator
{
	private ExpressionParser parser = new ExpressionParser();

	/**
	 * Names whose values are being evaluated, so that a variable defined through itself is
	 * reported instead of recursing forever.
	 */
	private Vector resolving = new Vector();

	public double evaluate(String expression, Hashtable variables)
		throws ParseException, EvaluationException
	{
		return evaluate(parser.parse(expression), variables);
	}

	private double evaluate(ExpressionNode node, Hashtable variables)
		throws ParseException, EvaluationException
	{
		if (node.getKind() == ExpressionNode.TYPE_NUMBER) return node.getNumber();
		if (node.getKind() == ExpressionNode.TYPE_STRING) return valueOf(node.getText(), variables);

		double a = evaluate(node.getLeft(), variables);
		String name = node.getName();

		if (node.getArity() == 2)
		{
			double b = evaluate(node.getRight(), variables);

			if (name.equals("+")) return a + b;
			if (name.equals("-")) return a - b;
			if (name.equals("*")) return a * b;
			if (name.equals("/")) return a / b;
			return Math.pow(a, b);
		}

		return function(name, a);
	}

	private double valueOf(String name, Hashtable variables)
		throws ParseException, EvaluationException
	{
		if (name.equals("pi")) return Math.PI;
		if (name.equals("euler")) return Math.E;
		if (name.equals("infinity")) return Double.POSITIVE_INFINITY;
		if (name.equals("nan")) return Double.NaN;

		Object value = (variables == null) ? null : variables.get(name);
		if (value == null) throw new EvaluationException("Unknown variable: " + name);
		if (resolving.contains(name)) throw new EvaluationException("Variable defined through itself: " + name);

		resolving.addElement(name);
		try
		{
			return evaluate(value.toString(), variables);
		}
		finally
		{
			resolving.removeElement(name);
		}
	}

	private double function(String name, double a) throws EvaluationException
	{
		if (name.equals("-")) return -a;
		if (name.equals("sin")) return Math.sin(a);
		if (name.equals("cos")) return Math.cos(a);
		if (name.equals("tan")) return Math.tan(a);
		if (name.equals("cotan")) return 1 / Math.tan(a);
		if (name.equals("asin")) return Math.asin(a);
		if (name.equals("acos")) return Math.acos(a);
		if (name.equals("atan")) return Math.atan(a);
		if (name.equals("acotan")) return Math.PI / 2 - Math.atan(a);
		if (name.equals("exp")) return Math.exp(a);
		if (name.equals("ln")) return Math.log(a);
		if (name.equals("log")) return Math.log10(a);
		if (name.equals("sqrt")) return Math.sqrt(a);
		if (name.equals("abs")) return Math.abs(a);
		if (name.equals("ceil")) return Math.ceil(a);
		if (name.equals("floor")) return Math.floor(a);
		if (name.equals("round")) return Math.floor(a + 0.5);
		if (name.equals("fpart")) return a % 1;
		if (name.equals("fac")) return factorial(a, false);
		if (name.equals("sfac")) return factorial(a, true);

		throw new EvaluationException("Unknown function: " + name);
	}

	/**
	 * n! or, for sub, the number of derangements !n = n*!(n-1) + (-1)^n. Defined for whole n >= 0,
	 * NaN elsewhere; too large a result is Infinity.
	 */
	private double factorial(double n, boolean sub)
	{
		if (n < 0 || n != Math.floor(n)) return Double.NaN;

		double result = 1;
		for (int i = 1; i <= n && !Double.isInfinite(result); i++)
		{
			result = sub ? i * result + (i % 2 == 0 ? 1 : -1) : i * result;
		}

		return result;
	}
}
