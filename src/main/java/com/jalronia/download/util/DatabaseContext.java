/*
 * Wraps a Context so that database files resolve to a chosen directory and can be seeded from an
 * app resource. openOrCreateDatabase goes through getDatabasePath. When copyOnCreate is set,
 * getDatabasePath first copies the raw resource named "database" into place if no file exists
 * there yet. getApplicationContext returns this wrapper, so code that switches to the application
 * context still gets the redirected paths.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseContext extends ContextWrapper{
    /**
     * The target directory; null means the wrapped context's default database location is used.
     */
    private File dir;
    private boolean copyOnCreate;
    private Context context;

    public DatabaseContext(Context base, File dir, boolean copyOnCreate) {
        super(base);
        this.dir = dir;
        context = base;
        this.copyOnCreate = copyOnCreate;
    }

    /**
     * 拷贝数据库文件至私有目录
     * @param dbDir 数据库保存目录
     * @param dbName 数据库名称
     * @param ctx Context对象
     * @return 已拷贝返回false，否则返回true
     */
    public boolean copyDatabase(File dbDir, String dbName, Context ctx) {
        // An existing file is never overwritten. Copy errors are logged and the partial file is
        // removed, and true is still returned.
        String path = dbDir.getAbsolutePath();
        // Returns false when no path is available.
        if (TextUtils.isEmpty(path)) return false;
        String dbfile = path + File.separator + dbName;
        // Once the file exists, later calls do nothing. After a failed copy the partial file is
        // deleted, so the next getDatabasePath call tries again.
        if (new File(dbfile).exists()) return false;
        File fPath = new File(path);
        if (!fPath.exists())
            fPath.mkdirs();
        InputStream is = null;
        FileOutputStream fos = null ;
        try {
            is = ctx.getResources().openRawResource(
                    ctx.getResources().getIdentifier("database", "raw", ctx.getPackageName() ));
            fos = new FileOutputStream(dbfile);
            // Copies in 8 KB chunks until read returns 0 or the end of the stream.
            byte[]	buf = new byte[8192];
            int len = 0;
            while ((len = is.read(buf)) > 0)
                fos.write(buf, 0, len);
        } catch (Exception e) {
            FlowLog.log(FlowLog.Level.I, e.toString());
            new File(dbfile).delete();
        } finally {
            // Either stream may still be null if opening failed, so each close is guarded on its
            // own.
            try {fos.close();} catch (Exception  e) {}
            try {is.close();} catch (Exception  e) {}
        }
        return true;
    }

    @Override
    public File getDatabasePath(String name) {
        // The copy runs before the path is resolved. Without dir, it targets the parent folder of
        // the wrapped context's default path for this name.
        if (copyOnCreate) {
            File dbDir = dir;
            if (dbDir == null)
                dbDir = context.getDatabasePath(name).getParentFile();
            copyDatabase(dbDir, name, context);
        }
        if (dir == null)
            return context.getDatabasePath(name);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, name);
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are not used; the database opens at the redirected path
        // with a null factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is not used either; this overload behaves like the one above.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public Context getApplicationContext() {
        // Returning the wrapper keeps lookups made through the application context inside this
        // redirection.
        return this;
    }
}
