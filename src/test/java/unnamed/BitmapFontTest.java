/*
 * Checks BitmapFont's 4.12 fixed-point helpers against hand-worked values: products, quotients,
 * sine, cosine, a table-driven square root and arcsine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine's 4.12 fixed-point maths: 4096 is 1.0, 6433 a quarter turn. */
public class BitmapFontTest {

    @Test
    public void multipliesAndDividesWithSign() {
        // 1.5 times 1.0 stays 1.5; on the next line, -0.5 times 1.5 is -0.75, or -3072.
        assertEquals(6144, BitmapFont.multiply(6144, 4096));
        assertEquals(-3072, BitmapFont.multiply(-2048, 6144));
        // 1.0 over 2.0 is 0.5; on the last line, -1.5 over 0.5 is -3.0.
        assertEquals(2048, BitmapFont.divide(4096, 8192));
        assertEquals(-12288, BitmapFont.divide(-6144, 2048));
        // The product passes the int range before the division.
        assertEquals(200000, BitmapFont.mulDiv(100000, 100000, 50000));
    }

    @Test
    public void sineAndCosineAtZeroAndAQuarterTurn() {
        assertEquals(0, BitmapFont.sin(0));
        assertEquals(4096, BitmapFont.cos(0));
        assertEquals(4096, BitmapFont.sin(6433));
        assertEquals(-4096, BitmapFont.sin(-6433));
        // A quarter turn is about 6433.98, so cos(6433) is under one unit off zero.
        assertTrue(Math.abs(BitmapFont.cos(6433)) <= 1);
    }

    @Test
    public void squareRootFromTheTableOrAHint() {
        // The table holds sqrt(i) in 16.16 for i up to 256 and is set as the static sqrtTable
        // before sqrt is called.
        long[] table = new long[257];
        for (int i = 0; i < table.length; i++) {
            table[i] = Math.round(Math.sqrt(i) * 65536);
        }
        BitmapFont.sqrtTable = table;
        assertEquals(8192, BitmapFont.sqrt(16384, 0));
        // 2.0 has root 1.4142, which is 5792.6 in 4.12 and is truncated to 5792.
        assertEquals(5792, BitmapFont.sqrt(8192, 0));
        assertEquals(409600, BitmapFont.sqrt(40960000L, 0));
        assertEquals(8192, BitmapFont.sqrt(16384, 300000));
        assertEquals(0, BitmapFont.sqrt(0, 0));
    }

    @Test
    public void arcsineInvertsSine() {
        assertEquals(0, BitmapFont.asin(0, false));
        assertEquals(6433, BitmapFont.asin(4096, true));
        // asin(0.5) is pi/6, 2144.7 in 4.12.
        assertTrue(Math.abs(BitmapFont.asin(2048, false) - 2145) <= 2);
        assertTrue(Math.abs(BitmapFont.asin(-2048, false) + 2145) <= 2);
    }
}
