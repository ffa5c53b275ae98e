/*
 * Keeps one shared static CachedEntity list; setEntities stores the given reference, getEntities
 * returns it, null before any set.
 */
package com.jalronia.download.api;

import com.jalronia.download.entity.CachedEntity;

import java.util.List;

public class EntityCache {

    private static List<CachedEntity> entities;

    public static List<CachedEntity> getEntities()
    {
        return entities;
    }

    public static void setEntities(List<CachedEntity> entities)
    {
        EntityCache.entities = entities;
    }

}
