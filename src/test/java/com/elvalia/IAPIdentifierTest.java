/*
 * Checks IAPIdentifier's lookups by product id: name, description, price, price in cents and pay
 * code for two known items, and empty strings for an unknown id and for null.
 */
package com.elvalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPIdentifierTest {

	@Test
	public void knownItemsHaveTheirEntriesAndUnknownOnesNone() {
		IAPIdentifier iap = new IAPIdentifier();
		String gift = "com.elvalia.HungrySharkEvolution.coins8";
		assertEquals("购买200金币", iap.getItemName(gift));
		assertEquals("购买200金币", iap.getItemDes(gift));
		assertEquals("0.1", iap.getItemPrice(gift));
		// The cents value is the price times 100: 0.1 gives 10 here, and 16800 for gems90
		// corresponds to a price of 168.
		assertEquals("10", iap.getItemPriceCent(gift));
		assertEquals("23", iap.getItemPayCode(gift));
		String gems = "com.elvalia.HungrySharkEvolution.gems90";
		assertEquals("购买900钻石", iap.getItemName(gems));
		assertEquals("16800", iap.getItemPriceCent(gems));
		assertEquals("36", iap.getItemPayCode(gems));
		// An id close to a known one and a null id must both give empty strings for every field
		// rather than throw.
		for (String id : new String[] {"com.elvalia.HungrySharkEvolution.coins9", null}) {
			assertEquals("", iap.getItemName(id));
			assertEquals("", iap.getItemDes(id));
			assertEquals("", iap.getItemPrice(id));
			assertEquals("", iap.getItemPriceCent(id));
			assertEquals("", iap.getItemPayCode(id));
		}
	}
}
