// Stand-in for LitePal (org.litepal), which is not served: the database named by assets/litepal.xml, opened with
// Android's SQLiteOpenHelper, holding one table for each mapped class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.QueryHandler;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    /** A later call with another context closes the open database, so it reopens under the new one. */
    public static synchronized void initialize(Context context) {
        if (helper != null && LitePal.context != context) {
            helper.close();
            helper = null;
        }
        LitePal.context = context;
    }

    /** Opens the database on first use and creates the table of each mapped class that lacks one. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String dbName = "litepal";
            int version = 1;
            List<Class<?>> mappings = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("dbname")) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if (parser.getName().equals("version")) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if (parser.getName().equals("mapping")) {
                        mappings.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read assets/litepal.xml", e);
            }
            helper = new SQLiteOpenHelper(context, dbName.endsWith(".db") ? dbName : dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (Class<?> mapping : mappings) {
                        db.execSQL(QueryHandler.getCreateTableSQL(mapping));
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** conditions[0] is the WHERE clause with '?' placeholders, the rest its values; none selects every row. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return where().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return new QueryHandler(getDatabase()).onDeleteAll(modelClass, conditions);
    }
}
