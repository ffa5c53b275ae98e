package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * The app's database holder, under the name that FlowManager.init loads (DBFlow's annotation
 * processor writes this class into an app). It holds the download database of
 * api.DownloadDatabase with the three hand-kept table adapters of the bean package. They are
 * named here and loaded by name, as FlowManager loads this holder.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    private static final String[] MODEL_ADAPTERS = {
            "com.jalronia.download.bean.DownloadTaskAdapter",
            "com.jalronia.download.bean.DownloadTaskAdapter2",
            "com.jalronia.download.bean.DownloadTask2Adapter"};

    public GeneratedDatabaseHolder() {
        DatabaseDefinition downloadDatabase = new DatabaseDefinition() {
            @Override
            public String getDatabaseName() {
                return "DownloadDatabase";
            }

            @Override
            public int getDatabaseVersion() {
                return 1;
            }
        };
        for (String adapterName : MODEL_ADAPTERS) {
            try {
                ModelAdapter<?> adapter = (ModelAdapter<?>) Class.forName(adapterName)
                        .getConstructor(DatabaseDefinition.class).newInstance(downloadDatabase);
                downloadDatabase.addModelAdapter(adapter, this);
            } catch (ReflectiveOperationException e) {
                FlowLog.log(FlowLog.Level.E, "Cannot load " + adapterName + ": " + e);
            }
        }
    }
}
