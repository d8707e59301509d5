package com.fenlatia.math;

import java.util.Vector;

/**
 * Turns an expression into an ExpressionNode tree. Grammar, loosest first:
 * sum = product (('+'|'-') product)*, product = unary (('*'|'/') unary)*,
 * unary = ('-'|'+') unary | power, power = primary ('^' unary)?,
 * primary = number | name | name '(' sum ')' | '(' sum ')'.
 * So ^ binds tighter than a sign and is right-associative: -2^2 is -4 and 2^3^2 is 512.
 * A unary minus is a compound node "-" with one child, or a negative number leaf.
 */
public class ExpressionParser
{
	private String expression;
	private Vector tokens;
	private int next;

	public ExpressionNode parse(String expression) throws ParseException
	{
		this.expression = expression;
		tokens = tokenize(expression);
		next = 0;

		ExpressionNode tree = parseSum();
		if (next < tokens.size()) throw unexpected(current());

		return tree;
	}

	/**
	 * Numbers, names, and the one-character operators and parentheses. White space is skipped.
	 */
	private Vector tokenize(String s) throws ParseException
	{
		Vector list = new Vector();
		int i = 0;

		while (i < s.length())
		{
			char c = s.charAt(i);
			int start = i;

			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}

			if (Character.isDigit(c) || c == '.')
			{
				while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
				// The exponent form that String.valueOf writes, such as 1.0E-15.
				if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
				{
					int j = i + 1;
					if (j < s.length() && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
					if (j < s.length() && Character.isDigit(s.charAt(j)))
					{
						i = j;
						while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
					}
				}
			}
			else if (Character.isLetter(c))
			{
				while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
			}
			else if ("+-*/^()".indexOf(c) != -1)
			{
				i++;
			}
			else
			{
				throw unexpected(new Token(String.valueOf(c), i, i + 1));
			}

			list.addElement(new Token(s.substring(start, i), start, i));
		}

		return list;
	}

	private ExpressionNode parseSum() throws ParseException
	{
		ExpressionNode node = parseProduct();

		while (isNext("+") || isNext("-"))
		{
			String operator = advance().getText();
			node = new ExpressionNode(operator, node, parseProduct());
		}

		return node;
	}

	private ExpressionNode parseProduct() throws ParseException
	{
		ExpressionNode node = parseUnary();

		while (isNext("*") || isNext("/"))
		{
			String operator = advance().getText();
			node = new ExpressionNode(operator, node, parseUnary());
		}

		return node;
	}

	private ExpressionNode parseUnary() throws ParseException
	{
		if (isNext("-"))
		{
			advance();
			ExpressionNode operand = parseUnary();
			// A signed number such as the -2 of x^-2 becomes a negative number leaf.
			if (operand.getKind() == ExpressionNode.TYPE_NUMBER) return new ExpressionNode(-operand.getNumber());
			return new ExpressionNode("-", operand);
		}
		if (isNext("+"))
		{
			advance();
			return parseUnary();
		}

		return parsePower();
	}

	private ExpressionNode parsePower() throws ParseException
	{
		ExpressionNode base = parsePrimary();

		if (isNext("^"))
		{
			advance();
			return new ExpressionNode("^", base, parseUnary());
		}

		return base;
	}

	private ExpressionNode parsePrimary() throws ParseException
	{
		Token token = advance();
		String text = token.getText();
		char c = text.charAt(0);

		if (Character.isDigit(c) || c == '.')
		{
			try
			{
				return new ExpressionNode(Double.parseDouble(text));
			}
			catch (NumberFormatException e)
			{
				throw new ParseException("Bad number '" + text + "' at position "
						+ (token.getPosition() + 1) + " in " + expression);
			}
		}
		if (Character.isLetter(c))
		{
			if (!isNext("(")) return new ExpressionNode(text);

			advance();
			ExpressionNode argument = parseSum();
			expect(")");
			return new ExpressionNode(text, argument);
		}
		if (text.equals("("))
		{
			ExpressionNode inner = parseSum();
			expect(")");
			return inner;
		}

		throw unexpected(token);
	}

	private boolean isNext(String text)
	{
		return next < tokens.size() && current().getText().equals(text);
	}

	private Token current()
	{
		return (Token) tokens.elementAt(next);
	}

	/**
	 * Returns the next token and steps past it; at the end of the input it throws.
	 */
	private Token advance() throws ParseException
	{
		if (next >= tokens.size())
		{
			throw new ParseException("Unexpected end at position " + (expression.length() + 1)
					+ " in " + expression);
		}

		return (Token) tokens.elementAt(next++);
	}

	private void expect(String text) throws ParseException
	{
		Token token = advance();
		if (!token.getText().equals(text)) throw unexpected(token);
	}

	private ParseException unexpected(Token token)
	{
		return new ParseException("Unexpected '" + token.getText() + "' at position "
				+ (token.getPosition() + 1) + " in " + expression);
	}
}
