/*
 * Copies an object's declared fields to and from a private SharedPreferences file named by
 * cacheName, using each field name as the key and storing every value as a string. saveToDisk
 * reads values through public get-prefixed getters named by parseMethodName and writes their
 * toString() text; loadFromDisk sets the fields directly, parsing the text by the field's boxed
 * type. Keys are matched only by field name, so loading works only into a class whose fields have
 * the same names.
 */
package com.elrotro.freight.shipper.activity.pubGuide;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public class ClassCache
{
	public static void loadFromDisk(Context context, String cacheName, Object obj)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		
		Field[] fields = obj.getClass().getDeclaredFields();  
		for(Field field:fields){
			try{
				field.setAccessible(true);
				String name = field.getName();
				Class<?> cls = field.getType();
				// A missing key gives null: a String field becomes null and a Boolean field false,
				// while the numeric parses throw, and the catch prints the trace and leaves that
				// field unchanged. Primitive fields such as double match no branch.
				String value = sharedPref.getString(name, null);  

				if(cls.equals(String.class)) {  
					field.set(obj, value);  
				} else if(cls.equals(Double.class)) {  
					field.set(obj, Double.valueOf(value));
				} else if(cls.equals(Float.class)) {  
					field.set(obj, Float.valueOf(value));
				} else if(cls.equals(Integer.class)) {  
					field.set(obj, Integer.valueOf(value));
				}else if(cls.equals(Boolean.class)) {  
					field.set(obj, Boolean.valueOf(value));
				}else if(cls.equals(Date.class)) {  
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void saveToDisk(Context context, String cacheName, Object obj)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		Field[] fields = obj.getClass().getDeclaredFields();
		for(Field field : fields){
			try{
				String name = field.getName();  
				String fieldGetName = parseMethodName(field.getName(), "get");

				try {
					Method fieldGetMethod = obj.getClass().getMethod(fieldGetName);
					Object value = fieldGetMethod.invoke(obj);
					// A getter returning null makes toString() throw; the outer catch prints it
					// and that key is not written.
					editor.putString(name, value.toString());
				} catch (NoSuchMethodException e) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}
	
	private static String parseMethodName(String fieldName, String methodType)
	{
		if(fieldName == null || "".equals(fieldName))
			return null;
		// For example, "fromLatitude" with "get" gives "getFromLatitude".
		return methodType + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);  
	}
}
