/*
 * Unlike LitePal, which alters existing tables to add or drop columns when the configured version
 * rises, onUpgrade here only creates tables that are missing. A field added to a model whose table
 * already exists therefore gets no column.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LitePal ORM (org.litepal.LitePal) over Android's SQLite. assets/litepal.xml
 * names the database, its version and the model classes (&lt;mapping class="..."/&gt;); each model
 * is a table named after the class, with an "id" key and a column per field of a plain type
 * (text, whole number, boolean, decimal). Values always travel as SQL parameters.
 */
public class LitePal {

    private static Context appContext;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        // a new application (process) opens its own database
        helper = null;
    }

    /** Rows of the class's table matching conditions[0], whose "?" take the other entries. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static int count(Class<?> modelClass) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + tableName(modelClass), null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        // Rows always come back ordered by id, whereas LitePal adds an ORDER BY only when the
        // query asks for one.
        String sql = "SELECT * FROM " + tableName(modelClass) + (where == null ? "" : " WHERE " + where) + " ORDER BY id";
        List<T> result = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, readValue(cursor, index, field.getType()));
                    }
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignBaseObjId(id);
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    /** The table of a model class. */
    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The fields stored as columns: those of a plain type, not static or transient, bar "id". */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Fields of any other type, such as Date or byte[], get no column here and are neither stored
     * nor read back, whereas LitePal maps those types too.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** The database, opened (and its tables made) on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            final List<Class<?>> models = new ArrayList<>();
            String[] nameAndVersion = readConfig(models);
            helper = new SQLiteOpenHelper(appContext, nameAndVersion[0] + ".db", null, Integer.parseInt(nameAndVersion[1])) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, models);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    createTables(db, models);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db, List<Class<?>> models) {
        for (Class<?> model : models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(model))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(model)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /** Reads assets/litepal.xml: fills the model classes, returns {dbname, version}. */
    private static String[] readConfig(List<Class<?>> models) {
        String[] nameAndVersion = {"litepal", "1"};
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    nameAndVersion[0] = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    nameAndVersion[1] = parser.getAttributeValue(null, "value");
                } else if ("mapping".equals(parser.getName())) {
                    models.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        return nameAndVersion;
    }
}
