/*
 * Builds the derivative of an expression symbolically: the shared parser turns the text into an
 * ExpressionNode tree, derive walks that tree recursively applying the sum, product, quotient,
 * power and chain rules, and write turns the result back into text with only the parentheses it
 * needs. Every rule assembles its result through the small builders add, subtract, multiply,
 * divide, power and negate, which fold numeric constants and drop neutral terms as they go.
 * Subtrees of the input, such as the b of a product, are reused in the derivative rather than
 * copied, and no builder changes a node it is given.
 */
package com.fenlatia.math;

/**
 * Symbolic derivative of an expression, written back as an expression the Evaluator accepts.
 * Constants are folded and terms of 0 and factors of 1 dropped, so x^2 gives 2*x. Names other
 * than the variable are constants.
 */
public class Differentiator
{
	/**
	 * One parser serves every call; its parse method resets its tokens and position each time.
	 */
	private ExpressionParser parser = new ExpressionParser();

	/**
	 * The derivative with respect to x, as the first entry of an array whose next entry is null.
	 */
	public String[] differentiate(String function) throws ParseException, EvaluationException
	{
		return differentiate(function, "x");
	}

	public String[] differentiate(String function, String variable)
		throws ParseException, EvaluationException
	{
		ExpressionNode derivative = derive(parser.parse(function), variable);

		// The second entry is always null. Context 0 never adds outer parentheses, because every
		// node has a strength of at least 1.
		return new String[] { write(derivative, 0), null };
	}

	private ExpressionNode derive(ExpressionNode u, String x) throws EvaluationException
	{
		// Names are compared by exact text, so with variable x the name X counts as a constant and
		// gives 0.
		if (u.getKind() == ExpressionNode.TYPE_NUMBER) return number(0);
		if (u.getKind() == ExpressionNode.TYPE_STRING) return number(u.getText().equals(x) ? 1 : 0);

		String name = u.getName();
		ExpressionNode a = u.getLeft();
		// The left child is differentiated before the arity is checked, because it is the only
		// operand of a one-argument node.
		ExpressionNode da = derive(a, x);

		if (u.getArity() == 2)
		{
			ExpressionNode b = u.getRight();
			ExpressionNode db = derive(b, x);

			if (name.equals("+")) return add(da, db);
			if (name.equals("-")) return subtract(da, db);
			if (name.equals("*")) return add(multiply(da, b), multiply(a, db));
			// Quotient rule. For x/y by x: da=1 and db=0, so the numerator folds to y and the
			// result is y/y^2, which is not reduced further.
			if (name.equals("/")) return divide(subtract(multiply(da, b), multiply(a, db)), power(b, number(2)));
			// a^b with a constant exponent, a constant base, or both variable.
			if (!contains(b, x)) return multiply(multiply(b, power(a, subtract(b, number(1)))), da);
			// The branch just above handles a constant exponent; for x^2 it gives power(x, 2-1) =
			// x, then 2*x, and the factor da=1 drops. A constant base uses a^b * ln(a) * b' and
			// reuses the node u itself.
			if (!contains(a, x)) return multiply(multiply(u, call("ln", a)), db);
			// Both sides variable: (a^b)' = a^b * (b'*ln(a) + b*a'/a).
			return multiply(u, add(multiply(db, call("ln", a)), divide(multiply(b, da), a)));
		}

		// The chain rule: f(a)' = f'(a) * a'.
		if (name.equals("-")) return negate(da);
		// Step functions are flat between their jumps, so the jumps are ignored and the result is
		// 0.
		if (name.equals("ceil") || name.equals("floor") || name.equals("round")) return number(0);
		// fpart differs from its argument only by a whole number that changes at jumps, so its
		// derivative is a'.
		if (name.equals("fpart")) return da;
		if (name.equals("fac") || name.equals("sfac"))
		{
			throw new EvaluationException(name + " cannot be differentiated");
		}

		// Chain rule; outerDerivative throws for any name it does not know, so unknown functions
		// are reported rather than skipped.
		return multiply(outerDerivative(name, a), da);
	}

	private ExpressionNode outerDerivative(String name, ExpressionNode a) throws EvaluationException
	{
		// Sharing one node in several results is harmless, since no builder alters its inputs.
		ExpressionNode one = number(1);

		if (name.equals("sin")) return call("cos", a);
		if (name.equals("cos")) return negate(call("sin", a));
		if (name.equals("tan")) return divide(one, power(call("cos", a), number(2)));
		if (name.equals("cotan")) return negate(divide(one, power(call("sin", a), number(2))));
		if (name.equals("asin")) return divide(one, call("sqrt", subtract(one, power(a, number(2)))));
		if (name.equals("acos")) return negate(divide(one, call("sqrt", subtract(one, power(a, number(2))))));
		if (name.equals("atan")) return divide(one, add(one, power(a, number(2))));
		if (name.equals("acotan")) return negate(divide(one, add(one, power(a, number(2)))));
		if (name.equals("exp")) return call("exp", a);
		if (name.equals("ln")) return divide(one, a);
		// Base-10 logarithm: 1/(a*ln(10)). The ln(10) stays a call, because call never folds.
		if (name.equals("log")) return divide(one, multiply(a, call("ln", number(10))));
		if (name.equals("sqrt")) return divide(one, multiply(number(2), call("sqrt", a)));
		// The sign of a, written as a/abs(a); at a=0 the evaluator gets 0/0, which is NaN.
		if (name.equals("abs")) return divide(a, call("abs", a));

		throw new EvaluationException("Unknown function: " + name);
	}

	private boolean contains(ExpressionNode node, String x)
	{
		// Tells whether the variable appears anywhere in the subtree; derive uses it to choose
		// among the three power rules.
		if (node.getKind() == ExpressionNode.TYPE_STRING) return node.getText().equals(x);
		if (node.getKind() != ExpressionNode.TYPE_COMPOUND) return false;

		return contains(node.getLeft(), x) || (node.getArity() == 2 && contains(node.getRight(), x));
	}

	// Node builders that fold constants and drop 0 and 1 terms.

	private ExpressionNode number(double n)
	{
		return new ExpressionNode(n);
	}

	private boolean is(ExpressionNode node, double n)
	{
		// Exact comparison: only a literal 0 or 1 triggers a simplification.
		return node.getKind() == ExpressionNode.TYPE_NUMBER && node.getNumber() == n;
	}

	private boolean isNumber(ExpressionNode a, ExpressionNode b)
	{
		return a.getKind() == ExpressionNode.TYPE_NUMBER && b.getKind() == ExpressionNode.TYPE_NUMBER;
	}

	private boolean isNegation(ExpressionNode node)
	{
		return node.getKind() == ExpressionNode.TYPE_COMPOUND && node.getArity() == 1
			&& node.getName().equals("-");
	}

	private ExpressionNode call(String name, ExpressionNode a)
	{
		return new ExpressionNode(name, a);
	}

	private ExpressionNode add(ExpressionNode a, ExpressionNode b)
	{
		// For example, add(2, 3) is the number 5, and a + (-b) is rewritten as a - b.
		if (isNumber(a, b)) return number(a.getNumber() + b.getNumber());
		if (is(a, 0)) return b;
		if (is(b, 0)) return a;
		if (isNegation(b)) return subtract(a, b.getLeft());

		return new ExpressionNode("+", a, b);
	}

	private ExpressionNode subtract(ExpressionNode a, ExpressionNode b)
	{
		if (isNumber(a, b)) return number(a.getNumber() - b.getNumber());
		if (is(b, 0)) return a;
		// 0 - b becomes -b, so a derivative such as 0-sin(x) is written -sin(x).
		if (is(a, 0)) return negate(b);
		if (isNegation(b)) return add(a, b.getLeft());

		return new ExpressionNode("-", a, b);
	}

	private ExpressionNode multiply(ExpressionNode a, ExpressionNode b)
	{
		if (isNumber(a, b)) return number(a.getNumber() * b.getNumber());
		// A zero factor absorbs the other factor, even one that would evaluate to NaN or Infinity.
		if (is(a, 0) || is(b, 0)) return number(0);
		if (is(a, 1)) return b;
		if (is(b, 1)) return a;
		// Signs are pulled out of products, so (-a)*b becomes -(a*b) and signs gather at the
		// front.
		if (isNegation(a)) return negate(multiply(a.getLeft(), b));
		if (isNegation(b)) return negate(multiply(a, b.getLeft()));

		return new ExpressionNode("*", a, b);
	}

	private ExpressionNode divide(ExpressionNode a, ExpressionNode b)
	{
		// Division by a literal zero is not folded; the node stays and evaluates to Infinity or
		// NaN.
		if (isNumber(a, b) && b.getNumber() != 0) return number(a.getNumber() / b.getNumber());
		if (is(a, 0)) return number(0);
		if (is(b, 1)) return a;
		if (isNegation(a)) return negate(divide(a.getLeft(), b));

		return new ExpressionNode("/", a, b);
	}

	private ExpressionNode power(ExpressionNode a, ExpressionNode b)
	{
		if (isNumber(a, b)) return number(Math.pow(a.getNumber(), b.getNumber()));
		// b^0 becomes 1 even when the base is 0.
		if (is(b, 0)) return number(1);
		if (is(b, 1)) return a;

		return new ExpressionNode("^", a, b);
	}

	private ExpressionNode negate(ExpressionNode a)
	{
		// Numbers absorb the sign, and a double negation cancels.
		if (a.getKind() == ExpressionNode.TYPE_NUMBER) return number(-a.getNumber());
		if (isNegation(a)) return a.getLeft();

		return new ExpressionNode("-", a);
	}

	/**
	 * Binding strength: + - 1, * / 2, a leading sign 3, ^ 4, names, numbers and calls 5.
	 */
	private int strength(ExpressionNode node)
	{
		// A negative number is written with a leading minus, so it binds like a sign.
		if (node.getKind() == ExpressionNode.TYPE_NUMBER) return (node.getNumber() < 0) ? 3 : 5;
		if (node.getKind() == ExpressionNode.TYPE_STRING) return 5;
		if (isNegation(node)) return 3;
		// Calls carry their own parentheses and bind like a name.
		if (node.getArity() == 1) return 5;

		String name = node.getName();
		return name.equals("^") ? 4 : (name.equals("*") || name.equals("/")) ? 2 : 1;
	}

	/**
	 * Writes a node, in parentheses when it binds less strongly than its context needs.
	 */
	private String write(ExpressionNode node, int context)
	{
		String text;
		int strength = strength(node);

		if (node.getKind() == ExpressionNode.TYPE_NUMBER)
		{
			double n = node.getNumber();
			// Whole numbers below 1e15 are written without ".0", so 2.0 appears as 2; other values
			// use String.valueOf, as in 0.5 or 1.0E20, which the tokenizer reads back.
			text = (n == Math.rint(n) && Math.abs(n) < 1e15) ? String.valueOf((long) n) : String.valueOf(n);
		}
		else if (node.getKind() == ExpressionNode.TYPE_STRING)
		{
			text = node.getText();
		}
		else if (isNegation(node))
		{
			text = "-" + write(node.getLeft(), 2);
		}
		else if (node.getArity() == 1)
		{
			text = node.getName() + "(" + write(node.getLeft(), 0) + ")";
		}
		else
		{
			String name = node.getName();
			// The base of ^ and the right side of - / ^ need parentheses at equal strength, and a
			// sign on the right side always has them: x*(-2), not x*-2.
			int left = name.equals("^") ? 5 : strength;
			// For x-(y-z) the node is "-" with strength 1, so right is 2, and y-z (strength 1)
			// gets parentheses. The base of a power gets them below 5, as in (x+1)^2.
			int right = (name.equals("+") || name.equals("*")) ? strength : strength + 1;
			if (strength(node.getRight()) == 3) right = 4;
			text = write(node.getLeft(), left) + name + write(node.getRight(), right);
		}

		// A child weaker than the context its parent demands is wrapped.
		return (strength < context) ? "(" + text + ")" : text;
	}
}
