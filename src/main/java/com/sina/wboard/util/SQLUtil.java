/*
 * Maps between entity objects and database rows by reflection, with each column named after a
 * field. generateValues turns an object's fields into ContentValues, generateEntries rebuilds an
 * object from the current cursor row, and generateNames lists field names for a projection. Fields
 * of any type other than int, boolean, long and String are stored as Java-serialized blobs through
 * objectToByte and read back through byteToObject. Both directions skip the same four field names,
 * so the two lists must change together.
 */
package com.sina.wboard.util;

import android.R;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * description : 数据库操作帮助类
 *
 */
public final class SQLUtil {
	
	/**
	 * 处理从数据库的查询结果返回的Cursor（游标），将其中的数据封装成对象
	 * 
	 * @param entityClass 所导入的数据源 entity 类类型
	 * @param fields entityClass中所有的成员
	 * @param cursor 数据库查询类的游标对象
	 * @return 封装好的entityClass的一个对象
	 */
	public static Object generateEntries(Class entityClass, Field[] fields,
			Cursor cursor) {		
		// An exception stops the loop. The method then returns null if instantiation failed, or an
		// object with only the fields set so far.
		Object entry = null;
		try {		
			// The entity class needs an accessible no-argument constructor.
			entry = entityClass.newInstance();
			//判断是否是存入数据库的类的名字，如果是直接赋值
			for (Field field : fields) {
				String fieldName = field.getName();	
				// This skip list must match the one in generateValues.
				if (!fieldName.equals("serialVersionUID")&& !fieldName.equals("sectionList") 
						&& !fieldName.equals("childCategoryList") && !fieldName.equals("TAG")) {
					Object retObject = null;
					String methodName = null;								
					field.setAccessible(true);
								
					// The getter name comes from the capitalised type name, so int gives getInt
					// and long gives getLong. boolean is read with getInt.
					if(isBaseType(field.getType())) {					
						//获取类型的名称
						String cursorMethodName = field.getType() == boolean.class ? "int" : field.getType().getSimpleName();
						//将首位转换为大写，用来组成支持的类型名称
						cursorMethodName = cursorMethodName.substring(0, 1).toUpperCase() + cursorMethodName.substring(1);
						//组成方法名称	
						methodName = "get"+cursorMethodName;
					} else {
						// Every non-base type is read as a serialized blob.
						methodName = "getBlob";
					}
					// The getter is looked up on the cursor's runtime class by name: a String
					// field gives getString(int).
					Method method = cursor.getClass().getMethod(methodName, new Class[]{int.class});
					retObject = method.invoke(cursor, new Object[]{cursor.getColumnIndex(field.getName())});				

					if (methodName.equals("getBlob")) {
						retObject = byteToObject((byte[])retObject);
					} else if (field.getType() == boolean.class) {
						// A stored boolean comes back as an Integer, and any nonzero value becomes
						// true.
						retObject = ((Integer) retObject).intValue() != 0;
					}
					field.set(entry, retObject);		
				}	
			}	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		return entry;
	}

	/**
	 * These four types are the ones generateValues writes as plain values; any other type takes
	 * the blob path in both directions.
	 */
	private static boolean isBaseType (Class type) {
		boolean ret = false;
		if ((type == int.class) || (type == String.class) 
		|| (type == boolean.class) || (type == long.class)) {
			ret = true;
		} 
		return ret;
	}

	/**
	 * 将一个对象转换为ContextVlaues的键值对保存形式
	 * 
	 * @param o 需要转换的对象
	 * @return 转换后的键值对
	 */
	public static ContentValues generateValues(Object o) {
		// Writes int, boolean and long fields directly and String fields as text. Any other field is
		// Java-serialized into a blob. Fields in the skip list are never written.
		Class c = o.getClass();
		// Only fields declared on the object's own class are written, not inherited ones.
		Field[] fields = c.getDeclaredFields();
		ContentValues values = new ContentValues();
		
		for (Field field : fields) {
			String fieldName = field.getName();
			if (fieldName.equals("serialVersionUID")|| fieldName.equals("sectionList") 
					|| fieldName.equals("childCategoryList")|| fieldName.equals("TAG")) {
				continue;
			}
			
			try {
				field.setAccessible(true);
				Class type = field.getType();

				int i;
				long l;

				if (type == int.class) {
					i = field.getInt(o);
					values.put(field.getName(), i);
				} else if (type == boolean.class) {
					// generateEntries reads the stored boolean back with getInt and compares it to
					// 0.
					values.put(field.getName(), field.getBoolean(o));
				} else if (type == String.class) {
					// String.valueOf turns a null field into "null", so null Strings, and the
					// literal text "null", are left out of the values.
					String str = String.valueOf(field.get(o));
					if (!str.equals("null")) {
						values.put(field.getName(),str);
					}
				} else if (type == long.class) {
					l = field.getLong(o);
					values.put(field.getName(), l);
				} else {
					// A serialization failure gives null, and the field is then omitted.
					byte[] object = objectToByte(field.get(o));
					if (object != null && object.length != 0) {
						values.put(field.getName(), object);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return values;		
	}

	/**
	 * Serializes the object with ObjectOutputStream; if the value is not serializable, the
	 * exception is printed and null is returned.
	 */
	private static byte[] objectToByte(Object o) {
		byte[] object = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			object = bos.toByteArray();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return object;
	}


	/**
	 * The reverse of objectToByte: null or unreadable bytes print an exception and return null.
	 */
	private static Object byteToObject(byte[] object) {
		Object o = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(object);
			ois = new ObjectInputStream(bis);
			o = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return o;
	}

	/**
	 * 获取对象中的全部成员名称(去掉第一个serialVersionUID）
	 * 
	 * @return 所有成员的名字集合
	 */
	public static String[] generateNames(Class c) {
		Field[] fields = c.getDeclaredFields();
		// Drops the first declared field: with 5 declared fields it returns the names of fields[1]
		// to fields[4]. A class with no fields gives size -1, which throws
		// NegativeArraySizeException. Unlike the other methods, this one applies no skip list.
		String[] projection = new String[fields.length - 1];
		for (int i = 0; i < fields.length - 1; i++) {
			fields[i + 1].setAccessible(true);
			projection[i] = fields[i + 1].getName();
		}
		return projection;
	}
}
