/*
 * Saves two SearchUrlEntity rows in LitePal's database on the Robolectric application and finds
 * one by name. It then deletes one by condition and the other through its instance, until the
 * table is empty.
 */
package com.jalronia.download.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchUrlEntityStoreTest {

    @Test
    public void searchUrlIsSavedFoundByNameAndDeleted() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        assertTrue(new SearchUrlEntity("百度", "https://www.baidu.com/", true).save());
        assertTrue(new SearchUrlEntity("必应", "https://www.bing.com/", false).save());

        List<SearchUrlEntity> found = LitePal.where("name = ?", "必应").find(SearchUrlEntity.class);
        assertEquals(1, found.size());
        assertEquals("https://www.bing.com/", found.get(0).getUrl());

        // deleteAll returns the count of rows removed, here 1. The found instance then deletes the
        // other row.
        assertEquals(1, LitePal.deleteAll(SearchUrlEntity.class, "name = ?", "百度"));
        assertEquals(1, found.get(0).delete());
        assertTrue(LitePal.findAll(SearchUrlEntity.class).isEmpty());
    }
}
