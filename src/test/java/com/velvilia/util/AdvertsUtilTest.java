/*
 * Stores a distinct value in every advert slot of AdvertsUtil and reads each one back, which shows
 * that no two slots share a storage key. It also checks what the getters return when nothing was
 * stored.
 */
package com.velvilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdvertsUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void keepsEachSlotApartAndTheIconSets() {
		// Every slot gets a different value, so a getter that read another slot's key would fail
		// its assertion below.
		AdvertsUtil.setMainAdvert(ctx, "main.jpg");
		AdvertsUtil.setAppAddress(ctx, "http://app.shop.example/top");
		AdvertsUtil.setInner1Advert(ctx, "inner1.jpg");
		AdvertsUtil.setInnerTar1Advert(ctx, "tar1");
		AdvertsUtil.setInner2Advert(ctx, "inner2.jpg");
		AdvertsUtil.setInnerTar2Advert(ctx, "tar2");
		AdvertsUtil.setInner3Advert(ctx, "inner3.jpg");
		AdvertsUtil.setInnerTar3Advert(ctx, "tar3");
		// Kept as the expected value, since the stored icons are compared by set equality.
		Set<String> icons = new HashSet<String>(Arrays.asList("a.png", "b.png"));
		AdvertsUtil.setInnerAdvert(ctx, icons);
		AdvertsUtil.setInnerAdvertTar(ctx, new HashSet<String>(Arrays.asList("ta")));

		assertEquals("main.jpg", AdvertsUtil.getMainAdvert(ctx));
		assertEquals("http://app.shop.example/top", AdvertsUtil.getAppAddress(ctx));
		assertEquals("inner1.jpg", AdvertsUtil.getInner1Advert(ctx));
		assertEquals("tar1", AdvertsUtil.getInnerTar1Advert(ctx));
		assertEquals("inner2.jpg", AdvertsUtil.getInner2Advert(ctx));
		assertEquals("tar2", AdvertsUtil.getInnerTar2Advert(ctx));
		assertEquals("inner3.jpg", AdvertsUtil.getInner3Advert(ctx));
		assertEquals("tar3", AdvertsUtil.getInnerTar3Advert(ctx));
		assertEquals(icons, AdvertsUtil.getInnerAdvert(ctx));
		assertEquals(new HashSet<String>(Arrays.asList("ta")), AdvertsUtil.getInnerAdvertTar(ctx));
		// no set keeps the stored one
		AdvertsUtil.setInnerAdvert(ctx, null);
		// Compares against the same two icons stored above, so a null write that cleared or
		// replaced them would fail here.
		assertEquals(icons, AdvertsUtil.getInnerAdvert(ctx));
	}

	@Test
	public void givesEmptyWhenNothingWasStored() {
		// A string slot that was never written reads as an empty string rather than null, and the
		// icon set reads as an empty set.
		assertEquals("", AdvertsUtil.getMainAdvert(ctx));
		assertEquals("", AdvertsUtil.getInnerTar3Advert(ctx));
		assertTrue(AdvertsUtil.getInnerAdvert(ctx).isEmpty());
	}
}
