/*
 * Checks two static pricing lookups: GetPayIndex maps a product id and a pay way to an index, and
 * GetPayMiniCoinNum maps a product id to a mini coin count.
 */
package org.syvirex.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsMobileSDKTest {
    @Test
    public void payIndexAndMiniCoinsFollowTheProduct() {
        // product id, then the index for pay way 2, 3 and any other
        int[][] table = {{12, 1, 8, 1}, {13, 3, 9, 2}, {14, 3, 9, 2}, {15, 4, 10, 3}, {16, 5, 11, 4}, {17, 3, 9, 2}};
        for (int[] row : table) {
            String product = String.valueOf(row[0]);
            assertEquals(row[1], AbsMobileSDK.GetPayIndex(product, 2));
            assertEquals(row[2], AbsMobileSDK.GetPayIndex(product, 3));
            // Pay way 1 stands for the column of "any other" pay way.
            assertEquals(row[3], AbsMobileSDK.GetPayIndex(product, 1));
        }
        // The product id is parsed as an integer, so a non-numeric id throws
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> AbsMobileSDK.GetPayIndex("coins", 2));
        // Ids 11 and 18, outside the range 12 to 17, give 0 coins.
        int[][] coins = {{12, 200}, {13, 2000}, {14, 10}, {15, 55}, {16, 280}, {17, 580}, {11, 0}, {18, 0}};
        for (int[] row : coins) assertEquals(row[1], AbsMobileSDK.GetPayMiniCoinNum(String.valueOf(row[0])));
    }
}
