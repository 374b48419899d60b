/*
 * Checks how the three DAOs read and write the app's database: per-index grouping of texts,
 * removal of favorites that share a body, and the order of signs. Each test opens a DAO on the
 * Robolectric application context, works through it and then closes it. A small helper turns item
 * lists into names or bodies, so whole results are compared in order.
 */
package com.dordador.textimage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Chooses item.name when names is true and item.body otherwise, keeping the list order.
	 */
	private static List<String> field(List<FavoriteItem> items, boolean names) {
		List<String> out = new ArrayList<>();
		for (FavoriteItem item : items) {
			out.add(names ? item.name : item.body);
		}
		return out;
	}

	@Test
	public void allTextsGivesFirstRowPerIndexAndTextsByIndexGivesEveryRowOfIt() {
		TextImageDao dao = new TextImageDao(ctx);
		// Five rows: index x has two rows, y and z have one each, and n1 has a null index.
		dao.insertTexts(Arrays.asList(
				new FavoriteItem("x1", "bx1", "x"), new FavoriteItem("y1", "by1", "y"),
				new FavoriteItem("x2", "bx2", "x"), new FavoriteItem("z1", "bz1", "z"), new FavoriteItem("n1", "bn1", null)));
		List<FavoriteItem> all = dao.getAllTexts();
		List<FavoriteItem> xs = dao.getTextsByIndex("x");
		dao.close();

		// x2 is left out because x already has its first row x1; n1 still appears, so a null index
		// counts as a group of its own. Order follows insertion.
		assertEquals(Arrays.asList("x1", "y1", "z1", "n1"), field(all, true));
		assertEquals(Arrays.asList("x1", "x2"), field(xs, true));
		// Bodies stay paired with their names within one index.
		assertEquals(Arrays.asList("bx1", "bx2"), field(xs, false));
	}

	@Test
	public void removeFavoriteDeletesOnlyTheFirstRowWithThatBody() {
		FavoriteDao dao = new FavoriteDao(ctx);
		dao.insertFavorite(new FavoriteItem("first", "dup", "i"));
		dao.insertFavorite(new FavoriteItem("other", "solo", "i"));
		dao.insertFavorite(new FavoriteItem("second", "dup", "i"));
		assertTrue(dao.containsFavorite("dup"));
		assertFalse(dao.containsFavorite("none"));

		// Only the first "dup" row, named first, is removed; second still holds the same body, so
		// the body is still found.
		assertTrue(dao.removeFavorite("dup"));
		assertEquals(Arrays.asList("other", "second"), field(dao.getAllFavorites(), true));
		assertTrue(dao.containsFavorite("dup"));

		assertTrue(dao.removeFavorite("dup"));
		assertFalse(dao.containsFavorite("dup"));
		// false once no row has that body.
		assertFalse(dao.removeFavorite("dup"));
		assertEquals(Arrays.asList("other"), field(dao.getAllFavorites(), true));
		dao.close();
	}

	@Test
	public void signsRoundTripInOrderAfterClear() {
		SignDao dao = new SignDao(ctx);
		dao.insertSigns(Arrays.asList("old"));
		dao.clearSigns();
		// Clearing first removes "old"; the signs then come back in insertion order, not sorted.
		dao.insertSigns(Arrays.asList("s3", "s1", "s2"));
		List<String> signs = dao.getAllSigns();
		dao.close();
		assertEquals(Arrays.asList("s3", "s1", "s2"), signs);
	}
}
