/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): how one
 * entity class maps to its table. Table = @Table(name); each field with @Column or @Id is a column
 * (@Column(name), else the field name); static fields and fields without either are not stored.
 * int/long/short/byte/boolean -> INTEGER, float/double -> REAL, String/char -> TEXT,
 * byte[] -> BLOB. An @Id with @GeneratedValue(AUTO) is INTEGER PRIMARY KEY AUTOINCREMENT.
 */
package org.cherry.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import org.cherry.persistence.annotations.Column;
import org.cherry.persistence.annotations.GeneratedValue;
import org.cherry.persistence.annotations.GenerationType;
import org.cherry.persistence.annotations.Id;
import org.cherry.persistence.annotations.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EntityMapping {

	static final class Property {
		final Field field;
		final String column;
		final String sqlType;
		final boolean id;
		final boolean auto;

		Property(Field field, String column, String sqlType, boolean id, boolean auto) {
			this.field = field;
			this.column = column;
			this.sqlType = sqlType;
			this.id = id;
			this.auto = auto;
		}
	}

	final Class<?> entityClass;
	final String table;
	/** The @Id property, or null. */
	final Property id;
	/** Every stored property, the id first. */
	final List<Property> properties = new ArrayList<Property>();
	private final Map<String, Property> mByFieldName = new HashMap<String, Property>();
	private final Constructor<?> mConstructor;

	EntityMapping(Class<?> entityClass) {
		this.entityClass = entityClass;
		Table t = entityClass.getAnnotation(Table.class);
		table = t != null ? t.name() : entityClass.getSimpleName();
		Property idProperty = null;
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || mByFieldName.containsKey(f.getName())) {
					continue;
				}
				Column column = f.getAnnotation(Column.class);
				boolean isId = f.isAnnotationPresent(Id.class);
				if (column == null && !isId) {
					continue;
				}
				String type = sqlType(f.getType());
				if (type == null) {
					throw new IllegalArgumentException("unsupported type " + f.getType().getName() + " of "
							+ entityClass.getName() + "." + f.getName());
				}
				GeneratedValue generated = f.getAnnotation(GeneratedValue.class);
				boolean auto = isId && generated != null && generated.strategy() == GenerationType.AUTO;
				if (auto && !"INTEGER".equals(type)) {
					throw new IllegalArgumentException("generated id must be integral: " + entityClass.getName()
							+ "." + f.getName());
				}
				f.setAccessible(true);
				Property p = new Property(f, column != null ? column.name() : f.getName(), type, isId, auto);
				if (isId) {
					if (idProperty != null) {
						throw new IllegalArgumentException("more than one @Id in " + entityClass.getName());
					}
					idProperty = p;
					properties.add(0, p);
				} else {
					properties.add(p);
				}
				mByFieldName.put(f.getName(), p);
			}
		}
		id = idProperty;
		try {
			mConstructor = entityClass.getDeclaredConstructor();
			mConstructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(entityClass.getName() + " has no no-argument constructor", e);
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	/** The column of a Java field name, as Restrictions name it. */
	String columnOf(String fieldName) {
		Property p = mByFieldName.get(fieldName);
		if (p == null) {
			throw new IllegalArgumentException("no mapped property " + fieldName + " in " + entityClass.getName());
		}
		return p.column;
	}

	String columnDefinition(Property p) {
		if (p.id) {
			return p.column + " " + p.sqlType + (p.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		}
		return p.column + " " + p.sqlType;
	}

	Object get(Property p, Object entity) {
		try {
			return p.field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Column values of entity; a generated id is left out. */
	ContentValues toContentValues(Object entity) {
		ContentValues values = new ContentValues();
		for (Property p : properties) {
			if (p.auto) {
				continue;
			}
			Object v = get(p, entity);
			if (v == null) {
				values.putNull(p.column);
			} else if (v instanceof Boolean) {
				values.put(p.column, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Float || v instanceof Double) {
				values.put(p.column, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(p.column, ((Number) v).longValue());
			} else if (v instanceof byte[]) {
				values.put(p.column, (byte[]) v);
			} else {
				values.put(p.column, v.toString());
			}
		}
		return values;
	}

	/** Sets the id field to a generated row id. */
	void setId(Object entity, long rowId) {
		Class<?> type = id.field.getType();
		try {
			if (type == int.class || type == Integer.class) {
				id.field.set(entity, (int) rowId);
			} else if (type == long.class || type == Long.class) {
				id.field.set(entity, rowId);
			} else if (type == short.class || type == Short.class) {
				id.field.set(entity, (short) rowId);
			} else if (type == byte.class || type == Byte.class) {
				id.field.set(entity, (byte) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new entity filled from the cursor's current row; its columns are in properties' order. */
	Object fromCursor(Cursor cursor) {
		try {
			Object entity = mConstructor.newInstance();
			for (int i = 0; i < properties.size(); i++) {
				Property p = properties.get(i);
				Class<?> type = p.field.getType();
				if (cursor.isNull(i)) {
					if (!type.isPrimitive()) {
						p.field.set(entity, null);
					}
					continue;
				}
				Object v;
				if (type == int.class || type == Integer.class) {
					v = cursor.getInt(i);
				} else if (type == long.class || type == Long.class) {
					v = cursor.getLong(i);
				} else if (type == short.class || type == Short.class) {
					v = cursor.getShort(i);
				} else if (type == byte.class || type == Byte.class) {
					v = (byte) cursor.getInt(i);
				} else if (type == boolean.class || type == Boolean.class) {
					v = cursor.getInt(i) != 0;
				} else if (type == float.class || type == Float.class) {
					v = cursor.getFloat(i);
				} else if (type == double.class || type == Double.class) {
					v = cursor.getDouble(i);
				} else if (type == char.class || type == Character.class) {
					String s = cursor.getString(i);
					if (s.isEmpty()) {
						continue;
					}
					v = s.charAt(0);
				} else if (type == byte[].class) {
					v = cursor.getBlob(i);
				} else {
					v = cursor.getString(i);
				}
				p.field.set(entity, v);
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + entityClass.getName(), e);
		}
	}
}
