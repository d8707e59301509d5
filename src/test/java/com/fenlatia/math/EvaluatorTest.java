/*
 * Tests the expression evaluator: operator precedence and associativity, unary signs, number
 * literal forms, built-in functions and constants, variables whose values are themselves
 * expressions, and the exceptions for unknown names and bad syntax. JUnit makes a new instance for
 * each test method, so the variables table starts empty in every test.
 */
package com.fenlatia.math;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class EvaluatorTest {
    Evaluator evaluator = new Evaluator();
    /**
     * A raw table from variable names to expression strings, not numbers.
     */
    Hashtable variables = new Hashtable();

    double eval(String expression) throws Exception {
        return evaluator.evaluate(expression, variables);
    }

    @Test
    void precedenceAndAssociativity() throws Exception {
        assertEquals(14.0, eval("2+3*4"));
        assertEquals(20.0, eval("(2+3)*4"));
        // Subtraction groups from the left: (10-3)-2 is 5, where 10-(3-2) would be 9. The same
        // holds for division.
        assertEquals(5.0, eval("10-3-2"));
        assertEquals(1.0, eval("8/4/2"));
        // Power groups from the right: 2^(3^2) is 2^9, or 512, not 8^2, or 64.
        assertEquals(512.0, eval("2^3^2"));
        // ^ binds tighter than *, so this is 2*9.
        assertEquals(18.0, eval("2*3^2"));
        assertEquals(14.0, eval(" 2 * ( 3 + 4 ) "));
    }

    @Test
    void unarySigns() throws Exception {
        // Unary minus binds looser than ^, giving -(2^2).
        assertEquals(-4.0, eval("-2^2"));
        // A sign may follow another operator directly.
        assertEquals(-6.0, eval("2*-3"));
        assertEquals(0.5, eval("2^-1"));
        assertEquals(3.0, eval("+3"));
        // The second '-' is a sign, so this is 2-(-3).
        assertEquals(5.0, eval("2--3"));
        assertEquals(-1.0, eval("-(2-1)"));
    }

    @Test
    void numbersInEveryWrittenForm() throws Exception {
        assertEquals(12.0, eval("12"));
        assertEquals(0.5, eval(".5"));
        assertEquals(1e-15, eval("1.0e-15"));
        assertEquals(2.5e10, eval("2.5E10"));
        // String.valueOf(3.0) gives "3.0", so Java's own double text parses back.
        assertEquals(3.0, eval(String.valueOf(3.0)));
    }

    @Test
    void functionsAndConstants() throws Exception {
        double x = 0.5;
        variables.put("x", String.valueOf(x));
        assertEquals(Math.sin(x), eval("sin(x)"));
        assertEquals(Math.cos(x), eval("cos(x)"));
        assertEquals(Math.tan(x), eval("tan(x)"));
        assertEquals(1 / Math.tan(x), eval("cotan(x)"));
        assertEquals(Math.asin(x), eval("asin(x)"));
        assertEquals(Math.acos(x), eval("acos(x)"));
        assertEquals(Math.atan(x), eval("atan(x)"));
        // Unlike the other checks, this one allows a 1e-15 difference.
        assertEquals(Math.PI / 2 - Math.atan(x), eval("acotan(x)"), 1e-15);
        assertEquals(Math.exp(x), eval("exp(x)"));
        assertEquals(Math.log(x), eval("ln(x)"));
        // log is base 10.
        assertEquals(3.0, eval("log(1000)"));
        assertEquals(4.0, eval("sqrt(16)"));
        assertEquals(2.5, eval("abs(-2.5)"));
        // ceil and floor of -2.5 go toward +infinity and -infinity respectively, giving -2 and -3.
        assertEquals(-2.0, eval("ceil(-2.5)"));
        assertEquals(-3.0, eval("floor(-2.5)"));
        // round takes 2.5 up to 3.
        assertEquals(3.0, eval("round(2.5)"));
        assertEquals(0.75, eval("fpart(2.75)"));
        assertEquals(120.0, eval("fac(5)"));
        assertEquals(1.0, eval("fac(0)"));
        // sfac(4) is 9 and sfac(1) is 0.
        assertEquals(9.0, eval("sfac(4)"));
        assertEquals(0.0, eval("sfac(1)"));
        // fac of a non-integer is NaN rather than an error.
        assertTrue(Double.isNaN(eval("fac(2.5)")));
        // fac(200) overflows a double and yields +infinity.
        assertEquals(Double.POSITIVE_INFINITY, eval("fac(200)"));
        assertEquals(Math.PI, eval("pi"));
        assertEquals(Math.E, eval("euler"));
        assertEquals(Double.POSITIVE_INFINITY, eval("infinity"));
        // This is unary minus applied to the constant infinity.
        assertEquals(Double.NEGATIVE_INFINITY, eval("-infinity"));
        assertTrue(Double.isNaN(eval("nan")));
    }

    @Test
    void domainCasesFollowMath() throws Exception {
        // Domain errors give NaN or infinity instead of throwing.
        assertTrue(Double.isNaN(eval("sqrt(-1)")));
        assertEquals(Double.POSITIVE_INFINITY, eval("1/0"));
    }

    @Test
    void variablesAreEvaluatedAsTheirOwnExpression() throws Exception {
        // Each value is parsed and evaluated when its name is used. For example, a holds "x^2",
        // which reads x as -9.9.
        variables.put("x", "-9.9");
        variables.put("a", "x^2");
        variables.put("m", "2*pi");
        // -9.9 has no exact binary form, so its square only approximates 98.01, hence the
        // tolerance.
        assertEquals(98.01, eval("x^2"), 1e-12);
        assertEquals(98.01, eval("a"), 1e-12);
        // m evaluates to 2*pi, so dividing by pi gives exactly 2.
        assertEquals(2.0, eval("m/pi"));
    }

    @Test
    void unknownNamesThrowEvaluationException() {
        EvaluationException unknown = assertThrows(EvaluationException.class, () -> eval("q+1"));
        // The message names the unknown variable.
        assertTrue(unknown.getMessage().contains("q"));
        EvaluationException function = assertThrows(EvaluationException.class, () -> eval("foo(1)"));
        assertTrue(function.getMessage().contains("foo"));
        // b refers to itself, and evaluating it must end in an EvaluationException.
        variables.put("b", "b+1");
        assertThrows(EvaluationException.class, () -> eval("b"));
    }

    @Test
    void badSyntaxThrowsParseExceptionSayingWhere() {
        ParseException operator = assertThrows(ParseException.class, () -> eval("2+*3"));
        // The position counts from 1: '*' is the third character of "2+*3".
        assertTrue(operator.getMessage().contains("'*' at position 3"), operator.getMessage());
        assertThrows(ParseException.class, () -> eval("(1+2"));
        assertThrows(ParseException.class, () -> eval("1+2)"));
        // Two numbers with no operator between them are rejected.
        assertThrows(ParseException.class, () -> eval("2 3"));
        assertThrows(ParseException.class, () -> eval("3#"));
        assertThrows(ParseException.class, () -> eval(""));
        // A number with two decimal points is rejected.
        assertThrows(ParseException.class, () -> eval("1..2"));
    }
}
