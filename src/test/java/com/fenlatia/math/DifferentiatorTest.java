/*
 * Tests symbolic differentiation. Some cases compare the derivative's text exactly, to show it
 * comes back simplified. Most evaluate the derivative with the Evaluator and compare it against
 * the known derivative at a point. Others check which inputs raise EvaluationException or
 * ParseException.
 */
package com.fenlatia.math;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/**
 * Each derivative is checked by evaluating it at a point against the known derivative.
 */
class DifferentiatorTest {
    Differentiator differentiator = new Differentiator();

    /**
     * Element 1 of the returned array must be null for every case here; element 0 is the
     * derivative text.
     */
    String derive(String function) throws Exception {
        String[] lines = differentiator.differentiate(function);
        assertNull(lines[1]);
        return lines[0];
    }

    /**
     * The table maps names to expression strings, with x set to the test point and a fixed at 3.
     * The 1e-9 tolerance allows for rounding, and the failure message shows both the input and the
     * derivative text.
     */
    void check(String function, double x, double expected) throws Exception {
        Hashtable variables = new Hashtable();
        variables.put("x", String.valueOf(x));
        variables.put("a", "3");
        String derivative = derive(function);
        assertEquals(expected, new Evaluator().evaluate(derivative, variables), 1e-9,
                function + " -> " + derivative);
    }

    @Test
    void resultsAreFoldedAndShort() throws Exception {
        assertEquals("2*x", derive("x^2"));
        assertEquals("cos(x)", derive("sin(x)"));
        // Constant terms fold away entirely, so 3*x+1 yields just "3", not "3*1+0".
        assertEquals("3", derive("3*x+1"));
        assertEquals("0", derive("5"));
        // a and pi hold no x, so both count as constants and the product's derivative is 0.
        assertEquals("0", derive("a*pi"));
        assertEquals("-2*x^(-3)", derive("x^-2"));
        // The second argument picks the variable, so x is a constant here and drops out.
        assertEquals("2*t", differentiator.differentiate("t^2+x", "t")[0]);
    }

    @Test
    void sumProductQuotientAndPowerRules() throws Exception {
        check("x^3-x+2", 2, 11);
        check("-x^2", 3, -6);
        check("sin(x)*x", 1, Math.cos(1) + Math.sin(1));
        // The quotient rule gives 1/(x+1)^2, which at x=1 is 1/4.
        check("x/(x+1)", 1, 0.25);
        check("1/x", 2, -0.25);
        check("(x+1)^2", 1, 4);
        // With a=3 the derivative is 3*x^2, which at x=2 is 12.
        check("x^a", 2, 12);
        check("2^x", 3, 8 * Math.log(2));
        // The derivative is x^x*(ln x+1), which at x=2 is 4*(ln 2+1).
        check("x^x", 2, 4 * (Math.log(2) + 1));
    }

    @Test
    void functionRules() throws Exception {
        double x = 0.5;
        check("sin(x)", x, Math.cos(x));
        check("cos(x)", x, -Math.sin(x));
        check("tan(x)", x, 1 / Math.pow(Math.cos(x), 2));
        check("cotan(x)", x, -1 / Math.pow(Math.sin(x), 2));
        check("asin(x)", x, 1 / Math.sqrt(1 - x * x));
        check("acos(x)", x, -1 / Math.sqrt(1 - x * x));
        check("atan(x)", x, 1 / (1 + x * x));
        check("acotan(x)", x, -1 / (1 + x * x));
        check("exp(2*x)", x, 2 * Math.exp(2 * x));
        check("ln(x)", x, 1 / x);
        check("log(x)", x, 1 / (x * Math.log(10)));
        check("sqrt(x)", x, 1 / (2 * Math.sqrt(x)));
        // At x=-0.5 the derivative of abs is -1.
        check("abs(x)", -x, -1);
        // ceil, floor and round each differentiate to 0 here, so their sum gives 0.
        check("ceil(x)+floor(x)+round(x)", x, 0);
        // fpart is differentiated with slope 1, so fpart(x^2) gives 2x, which is 1 at x=0.5.
        check("fpart(x^2)", x, 2 * x);
        check("sin(x^2)", x, Math.cos(x * x) * 2 * x);
    }

    @Test
    void factorialsCannotBeDifferentiated() {
        // fac is refused with this exact message.
        EvaluationException fac = assertThrows(EvaluationException.class, () -> derive("fac(x)"));
        assertEquals("fac cannot be differentiated", fac.getMessage());
        // sfac is refused even inside a product.
        assertThrows(EvaluationException.class, () -> derive("2*sfac(x)"));
        // The incomplete "x^" fails as a syntax error before any differentiation.
        assertThrows(ParseException.class, () -> derive("x^"));
    }
}
