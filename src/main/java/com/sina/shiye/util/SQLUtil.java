/*
 * Maps an object's declared fields to and from Android database rows by reflection. generateValues
 * walks the fields of an instance and puts int, boolean, long and String values into
 * ContentValues, serializing every other field type to a byte array. generateEntries reverses
 * this: it creates a new instance and reads each field from the Cursor column of the same name,
 * turning blob columns back into objects. Both skip the same four field names, so those fields
 * never reach a row. generateNames builds a column-name array from a class's fields, and the two
 * private stream helpers handle the blob conversion.
 */
package com.sina.shiye.util;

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
 * @description 数据库操作的单元类
 */
public final class SQLUtil {

	/**
	 * 根据指定对象生成 ContentValues
	 * @param obj
	 * @return
	 */
	public static ContentValues generateValues( Object obj ) {

		// Only fields declared on the object's own class are read, so inherited fields are never
		// written.
		Class<? extends Object> cls = obj.getClass();
		Field[] fds = cls.getDeclaredFields();

		ContentValues values = new ContentValues();

		for ( Field f : fds ) {

			String fName = f.getName();

			// These four names are also skipped in generateEntries, which keeps writing and
			// reading in step.
			if ( !fName.equals("serialVersionUID") && !fName.equals("sectionList") && !fName.equals("childCategoryList") && !fName.equals("TAG") ) {

				try {
					// Needed so private fields can be read; without it the get calls throw
					// IllegalAccessException, which is only printed, and the field is dropped.
					f.setAccessible(true);

					Class<?> typeClass = f.getType();

					if ( typeClass == int.class ) {

						int r = f.getInt(obj);
						values.put(f.getName(), r);

					} else if ( typeClass == boolean.class ) {

						values.put(f.getName(), f.getBoolean(obj));

					} else if ( typeClass == String.class ) {

						// A null String field becomes the text "null" here and is then left out of
						// the values, as is a field that holds the literal text "null".
						String r = String.valueOf( f.get(obj) );
						if ( !r.equals("null") ) {

							values.put(f.getName(), r);
						}

					} else if ( typeClass == long.class ) {

						long r = f.getLong( obj );
						values.put(f.getName(), r);

					} else {

						// 其他类型序列化后按 blob 存储
						byte[] r = objectToByte( f.get(obj) );
						// A failed serialization returns null, which leaves the field out of the
						// row instead of storing an empty column.
						if ( r != null && r.length != 0 ) {

							values.put(f.getName(), r);
						}
					}

				} catch (IllegalArgumentException e) {
					// A failure on one field is printed, and the loop goes on with the next field.
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return values;
	}



	/**
	 * 根据指定的字段类和字段 从游标中读取出生成类
	 * @param cls
	 * @param fds
	 * @param cursor
	 * @return
	 */
	public static Object generateEntries( Class<?> cls , Field[] fds , Cursor cursor ) {

		// Stays null if the class cannot be instantiated, since newInstance needs an accessible
		// no-argument constructor, and that null is returned.
		Object entries = null;

		try {
			entries = cls.newInstance();

			for ( Field f : fds ) {

				String fName = f.getName();
				if ( !fName.equals("serialVersionUID") && !fName.equals("sectionList") && !fName.equals("childCategoryList") && !fName.equals("TAG") ) {

					f.setAccessible(true);

					// 首字母大写
					// 得到对应的类型 对应 Cursor 中的 getXXXX 的对应的字符串
					String methodName = "getBlob";

					// The getter name comes from the field type: int gives "getInt", long
					// "getLong" and String "getString". boolean uses "getInt" because it is stored
					// as an integer, and every other type keeps "getBlob".
					if ( isBaseType( f.getType() ) ) {

						String simpleName = f.getType().getSimpleName();
						simpleName = simpleName.substring(0, 1).toUpperCase() + simpleName.substring(1);

						methodName = f.getType() == boolean.class ? "getInt" : "get" + simpleName;
					}

					// 生成对应的方法
					Method m = cursor.getClass().getMethod( methodName , int.class );
					// The column is looked up by field name. Because the try surrounds the whole
					// loop, one thrown exception ends it, and the instance is returned with only
					// the earlier fields filled.
					Object r = m.invoke( cursor, cursor.getColumnIndex( f.getName() ) );

					// 对象
					if ( methodName.equals("getBlob") ) {

						r = byteToObject( (byte[]) r );
					}

					if ( f.getType() == boolean.class ) {

						// Turns the stored integer back into a boolean: 0 gives false and any
						// other value gives true.
						r = ((Integer) r) != 0;
					}

					f.set( entries , r );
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

		return entries;

	}

	/**
	 * 根据 指定的Cls 生成对应的NamesArray
	 * @param cls
	 * @return
	 */
	public static String[] generateNames( Class<?> cls ) {

		// 得到全部字段
		Field[] fds = cls.getDeclaredFields();

		// 得到对应的 字段
		String[] sqlNames = new String[ fds.length - 1 ];

		// serialVersionUID 存储的是 长整数，因此要从第二个字段开始
		for ( int i=0; i < fds.length - 1 ; i++ ) {

			// Copying starts at index 1, so the first element returned by getDeclaredFields is
			// left out and the array has one slot fewer. A class with no declared fields makes the
			// size -1, which throws NegativeArraySizeException.
			fds[i+1].setAccessible(true);

			// 保存字段的Name 
			sqlNames[i] = fds[i+1].getName();

		}

		return sqlNames;
	}

	private static boolean isBaseType( Class<?> c ) {

		// Only these four types are read with a typed Cursor getter; anything else goes through
		// getBlob and Java deserialization.
		return (  c == int.class ) || ( c == String.class ) || 
				( c == boolean.class ) || (c == long.class ) ;

	}

	/**
	 * Uses standard Java serialization, so the value must be Serializable; otherwise the exception
	 * is printed and null is returned. A null field value is written as a null reference.
	 */
	private static byte[] objectToByte( Object obj ) {

		byte[] r =  null;

		ByteArrayOutputStream baStream = null;
		ObjectOutputStream oos = null;

		try {

			// 分配内存
			baStream = new ByteArrayOutputStream();
			// 封装对象流
			oos = new ObjectOutputStream( baStream );

			oos.writeObject(obj);

			r = baStream.toByteArray();

		} catch(Exception e) {

			e.printStackTrace();

		} finally {

			if ( oos != null ) {

				try {

					oos.close();
				} catch (IOException e) { }

			}

			if ( baStream != null ) {

				try {

					baStream.close();

				} catch (IOException e) {	}

			}
		}

		return r;

	}

	/**
	 * Reverses objectToByte. On any failure the exception is printed and null is returned.
	 */
	private static Object byteToObject( byte[] bits ) {

		Object obj = null;

		ByteArrayInputStream baStream = null;
		ObjectInputStream ois = null;

		try {

			baStream = new ByteArrayInputStream( bits );
			ois = new ObjectInputStream( baStream );

			obj = ois.readObject();

		} catch ( Exception e ) {

			e.printStackTrace();

		} finally {

			if ( ois != null ) {

				try {
					ois.close();
				} catch (IOException e) { }

			}

			if ( baStream != null ) {

				try {

					baStream.close();
				} catch (IOException e) {}
			}

		}

		return obj;

	}

}
