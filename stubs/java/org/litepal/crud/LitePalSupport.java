// Stand-in for LitePal's LitePalSupport (org.litepal), which is not served: a model that saves (inserts, or updates
// once saved) and deletes its own row.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    long baseObjId;

    public boolean save() {
        try {
            if (baseObjId > 0) {
                return LitePal.getDatabase().update(QueryHandler.getTableName(getClass()),
                        QueryHandler.getContentValues(this), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = LitePal.getDatabase().insert(QueryHandler.getTableName(getClass()), null, QueryHandler.getContentValues(this));
            if (id > 0) {
                baseObjId = id;
            }
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Returns the number of rows deleted; an unsaved model deletes none. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(QueryHandler.getTableName(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
