// Stand-in for DBFlow 4's ModelAdapter (com.raizlabs.android.dbflow), which is not served: the base of the app's
// hand-kept table adapters; it saves, updates and deletes a model through the adapter's statements and bindings.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<T> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract Property getProperty(String columnName);

    public abstract String getAutoIncrementingColumnName();

    public abstract String getCreationQuery();

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void updateAutoIncrement(T model, Number id);

    /**
     * Abstract in this stub, while DBFlow's own base method throws for a table that has no
     * auto-increment column.
     */
    public abstract Number getAutoIncrementingId(T model);

    /**
     * Abstract in this stub, so each adapter must supply its saver; DBFlow's own ModelAdapter
     * returns a plain ModelSaver unless a subclass overrides it.
     */
    public abstract ModelSaver<T> createSingleModelSaver();

    public abstract T newInstance();

    public ModelSaver<T> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    public boolean save(T model) {
        return getModelSaver().save(model, databaseDefinition.getWritableDatabase());
    }

    public boolean delete(T model) {
        return getModelSaver().delete(model, databaseDefinition.getWritableDatabase());
    }
}
