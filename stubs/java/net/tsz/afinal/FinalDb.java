/*
 * Stand-in for afinal's FinalDb over Android SQLite: a table per class (named after the class),
 * a TEXT column per field, the @Id field (or one named "id") as the primary key. Values are
 * always bound as parameters.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * isDebug is ignored, whereas afinal logs each SQL statement when it is true.
	 */
	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public <T> T findById(Object id, Class<T> clazz) {
		checkTable(clazz);
		Cursor cursor = db.query(clazz.getSimpleName(), null, keyField(clazz).getName() + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			T entity = clazz.newInstance();
			// Every column is read back with getString, so a field that is not a String fails to
			// load. afinal converts each column to its field's type.
			for (Field field : fields(clazz)) {
				field.set(entity, cursor.getString(cursor.getColumnIndex(field.getName())));
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
	}

	public void save(Object entity) {
		checkTable(entity.getClass());
		db.insertOrThrow(entity.getClass().getSimpleName(), null, values(entity));
	}

	public void update(Object entity) {
		checkTable(entity.getClass());
		db.update(entity.getClass().getSimpleName(), values(entity), keyField(entity.getClass())
				.getName() + "=?", new String[] { keyOf(entity) });
	}

	public void delete(Object entity) {
		checkTable(entity.getClass());
		db.delete(entity.getClass().getSimpleName(), keyField(entity.getClass()).getName() + "=?",
				new String[] { keyOf(entity) });
	}

	private void checkTable(Class<?> clazz) {
		if (checked.add(clazz)) {
			// Tables take the simple class name, whereas afinal defaults to the full class name
			// with dots turned into underscores.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(
					clazz.getSimpleName()).append(" (");
			Field key = keyField(clazz);
			for (Field field : fields(clazz)) {
				sql.append(field.getName()).append(field == key ? " TEXT PRIMARY KEY," : " TEXT,");
			}
			sql.setCharAt(sql.length() - 1, ')');
			db.execSQL(sql.toString());
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static Field keyField(Class<?> clazz) {
		for (Field field : fields(clazz)) {
			if (field.isAnnotationPresent(Id.class) || field.getName().equals("id")) {
				return field;
			}
		}
		throw new IllegalArgumentException(clazz + " has no id field");
	}

	private static String keyOf(Object entity) {
		try {
			return String.valueOf(keyField(entity.getClass()).get(entity));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				Object val = field.get(entity);
				values.put(field.getName(), val == null ? null : val.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}
