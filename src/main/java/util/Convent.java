/*
 * Static helpers that turn values into strings with null markers blanked, test whether a value
 * counts as empty, and parse JSON into beans with Gson.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Convent {
	
	/**
	 * 处理为空的情况
	 */
	public static String conventNull(String str){
		// Only null and the three spellings "NULL", "Null" and "null" become ""; other casings
		// such as "nUll" pass through unchanged.
		if (str==null) {
			str="";
		}else if("NULL".equals(str)){
			str="";
		}else if("Null".equals(str)){
			str="";
		}else if("null".equals(str)){
			str="";
		}
		return str;
	}
	
	/**
	 * 转化成String
	 */
	public static String conventString(Object str){
		String string="";
		try {
			// String.valueOf gives "null" for a null object, which conventNull then turns into "".
			string=conventNull(String.valueOf(str));
		} catch (Exception e) {
		}
		return string;
	}
	/**
	 * 验证数据是否为空
	 */
	public static boolean conventBoolean(Object str){
		 // False for null, for values whose text blanks to "" and for "[]", so an empty JSON array
		 // counts as empty.
		 return (str != null && !"".equals(conventString(str)) && conventString(str).length() != 0 && !"[]".equals(conventString(str)));
	}

	/**
	 * 解析成bean：空的或不是JSON的回答为null
	 */
	public static <T> T conventBean(Gson gson, String json, Type type){
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
