/*
 * Maps JavaBean objects to and from rows of SQLite tables through reflection. The constructor
 * opens one writable database from the supplied helper, and every method shares it. For writes,
 * bean2Map turns a bean into a column-to-value map by calling its getters, and addItem or
 * updateWhereColumn then build parameterised INSERT or UPDATE text from that map. For reads,
 * queryWhereColumn returns a Cursor, which loadCursorToBean or loadCursorToMap convert, using
 * getInTHashMap to pick the Cursor getter from each field's Java type. Table and column names are
 * spliced into the SQL text, while values are bound as arguments.
 */
package com.sylalix.sbs.electrombile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylalix.sbs.electrombile.utils.utils.JBeanUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @Desc: SQLite数据处理基础类
 * 
 */
public class BasedSQLite<T extends SQLiteOpenHelper> {
	
	/**
	 * mDBHelper
	 */
	protected T mDBHelper = null;
	
	/**
	 * mDB
	 */
	protected SQLiteDatabase mDB = null;
	
	/**
	 * mContext
	 */
	protected Context mContext = null;
	
	/**
	 * 查询数据
	 */
	private static final String SQL_GET_ITEMS = "select * from {?}";
	
	/**
	 * 删除数据
	 */
	private static final String SQL_DEL_ITEMS = "delete from {?}";
	
	/**
	 * count all
	 */
	private static final String SQL_COUNT_ITEMS = "select count(_id) as _count from {?}";
	
	/**
	 * select max id
	 */
	private static final String SQL_MAX_ID = "select max(_id) from {?}";
	
	/**
	 * 构造函数(用于初始化成员)
	 * 
	 * @param context 上下文信息
	 * @param helper 扩展参数
	 */
	protected BasedSQLite(Context context, T helper){
		mContext = context;
		mDBHelper = helper;
		// Opened once at construction; every query and write below goes through this one handle.
		mDB = mDBHelper.getWritableDatabase();
	}
	
	/**
	 * 从SQLite游标对象中获取一个字段的值（HashMap对象中存储的值）
	 * @param <A> 函数的返回值必须是泛型
	 * @param cs SQLite游标对象
	 * @param tField 字段对象Field
	 * @return 返回从SQLite游标中获取的字段值
	 * 
	 * @throws InstantiationException SQLite游标绑定出错
	 * @throws IllegalAccessException SQLite游标绑定出错
	 * @throws SQLException SQL异常
	 * @throws NoSuchFieldException 用java的反射获取字段信息的时候找不到字段，抛出这个错误
	 * @throws SecurityException java反射机制获取字段实例异常
	 */
	private  <A> A getInTHashMap(Cursor cs, Field tField)
			throws InstantiationException, IllegalAccessException, SecurityException,
			NoSuchFieldException, SQLException {

		// The column is found by the field's own name. A null field, or a name with no matching
		// column (index -1), gives null rather than an exception.
		if (tField == null) { return null; }
		String fieldName = tField.getName();
		Class<?> fieldClass = tField.getType();
		int idx = cs.getColumnIndex(fieldName);
		if (-1 == idx) { return null; }
		Object result = null;
		boolean boolVal = false;
		String strVal = "";
		try {
			// Only int, long, String and boolean fields (and their wrappers) are read; any other
			// field type leaves result null.
			if (fieldClass == int.class || fieldClass == Integer.class) {
				result = cs.getInt(idx);
			} else if (fieldClass == long.class || fieldClass == Long.class) {
				result = cs.getLong(idx);
			} else if (fieldClass == String.class) {
				result = cs.getString(idx);
			} else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
				// Booleans are read back as a string, and only the exact value "1" gives true, so
				// "0", "true" or a SQL NULL all give false.
				boolVal = false;
				strVal = cs.getString(idx);
				if (strVal != null && "1".equals(strVal)) {
					boolVal = true;
				}
				result = boolVal;
			}
		} catch (Exception e) {
			// Any failure while reading the cursor is logged and turned into a null value.
			e.printStackTrace();
			return null;
		}
		return (A) result;
	}
	
	/**
	 * JavaBean对象转Map
	 * @param <E> 泛型，表示任意类型
	 * @param tObj JavaBean对象
	 * @return 返回Map数据对象
	 */
	public <E> HashMap<String, Object> bean2Map(E tObj){
		// A null bean gives a null map, which the addItem(String, HashMap) overload treats as
		// nothing to insert.
		if ( tObj == null ) return null;
		
		int modifiers;	// 获取字段的修饰符(比如：private,static,final等)
		String fieldName;
		Object pValues;
		Class<?> fieldClass;
		Method pMethod;
		String pMethodName;
		Set<Field> fields = JBeanUtil.getAllFieldsAsField(tObj.getClass());
		HashMap<String, Object> hashMap = new HashMap<String, Object>( fields.size() );
		for (Field field : fields) {
			modifiers = field.getModifiers();
			if ( Modifier.isStatic( modifiers ) ) continue; // 如果这个字段是静态的，则跳过处理
			
			fieldName = field.getName();
			fieldClass = field.getType();
			// 如果字段类型为Boolean类型，则函数名以is开头，否则，以get开头
			pMethodName = ((fieldClass == boolean.class || fieldClass == Boolean.class)? "is" : "get");
			// 取得get方法名字
			pMethodName += Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
			// 获取类的无参getter方法并调用
			try {
				// Only public no-argument getters are found: for a field "speed" this looks up
				// getSpeed(), and for a boolean "locked" it looks up isLocked(). A missing getter
				// is logged and that field is left out.
				pMethod = tObj.getClass().getMethod(pMethodName);
				pValues = pMethod.invoke(tObj);
				// Null getter results are left out, so those columns are absent from any INSERT or
				// UPDATE built from this map.
				if ( pValues != null ) {
					hashMap.put(fieldName, pValues);
				}
			} catch (Exception e) {	e.printStackTrace(); }
		}

		return hashMap;
	}
	
	/**
	 * 添加数据到SQLite
	 * @param tableName 表名
	 * @param map 待插入的数据对象
	 * @return 返回插入的行ID(失败为-1)
	 */
	protected int addItem(String tableName, HashMap<String, Object> map){
		// For a map {a=1, b=2} this builds "INSERT INTO t(a,b) VALUES (?,?)" with values [1, 2].
		// Column order follows the map's iteration order, and the value array is filled in that
		// same pass, so each placeholder lines up with its column.
		StringBuilder insSQL = new StringBuilder();
		
		insSQL.append("INSERT");
		insSQL.append(" INTO ");
		insSQL.append(tableName);
		insSQL.append('(');
		
		int index = 0;
		Object objVal;
		if (map!=null) {
			int size = map.size();
			if(size > 0){
				Object[] valueArr = new Object[size];
				StringBuilder idx = new StringBuilder();
				Set<Map.Entry<String, Object>> entrys = map.entrySet();
				for(Map.Entry<String, Object> entry : entrys){
					if(index == 0){
						idx.append("?");
					}else{
						insSQL.append(",");
						idx.append(",?");
					}
					insSQL.append(entry.getKey());
					objVal = entry.getValue();
					valueArr[index++] = objVal;
				}
				insSQL.append(')');
				insSQL.append(" VALUES (");
				insSQL.append(idx);
				insSQL.append(')');

				mDB.execSQL(insSQL.toString(), valueArr);
				
				// The returned id is read back as the table's largest _id after the insert, not
				// taken from the insert itself.
				return getMaxId(tableName);
			}
		}

		// A null or empty map runs no SQL and reports -1.
		return -1;
	}
	
	/**
	 * 把JavaBean对象添加进SQLite表
	 * 
	 * @param <E> 泛型，表示任意类型
	 * @param tableName SQL表名称
	 * @param tObj 需要添加到表中的JavaBean对象
	 * @return 返回插入的行ID(失败为-1)
	 */
	protected <E> int addItem(String tableName, E tObj){
		if ( tObj == null ) { return -1; }
		return addItem(tableName, bean2Map(tObj));
	}
	
	/**
	 * 删掉对应ID的信息
	 * @param uids 需要删除数据的ID列表
	 */
	protected void deleteItems(String tabelName, Integer...uids){
		String delSql = SQL_DEL_ITEMS.replace("{?}", tabelName);
		if (uids!=null && uids.length>0) {
			StringBuilder inSql = new StringBuilder();
			// For uids {3, 7} the loop yields "?,?,"; dropping the trailing comma gives "delete
			// from t where _id in(?,?)".
			for (int i=0; i < uids.length; i++) {
				inSql.append("?");
				inSql.append(",");
			}
			inSql.deleteCharAt(inSql.length()-1);
			delSql +=" where _id in("+inSql.toString()+")";
			mDB.execSQL(delSql, uids);
		}else{
			// With no ids the statement has no WHERE clause and deletes every row of the table.
			mDB.execSQL(delSql);
		}//end if...else...
	}
	
	/**
	 * 删除表中的一些数据
	 * @param tableName 表名
	 * @param whereColumn 列名
	 * @param whereValue 参数(比如where条件的参数)
	 */
	protected void deleteWhereColumn(String tableName, String whereColumn, Object whereValue){
		String delSql = SQL_DEL_ITEMS.replace("{?}", tableName);
		// A null column likewise deletes every row, and an empty argument array is then passed to
		// match the placeholder-free SQL.
		if (whereColumn!=null){	delSql +=" where "+whereColumn+" =?"; }
		mDB.execSQL(delSql, (whereColumn != null) ? new Object[]{whereValue} : new Object[0]);
	}
	
	/**
	 * 批量修改数据
	 * @param tableName 表名
	 * @param map 待批量修改的对象
	 * @param whereColumn 条件列名
	 */
	protected void updateWhereColumn(String tableName, HashMap<String, Object> map, String whereColumn){
		// Unless rows are matched by _id, an _id entry is removed from the caller's map so the
		// UPDATE does not rewrite the key; the map passed in is changed.
		if ((whereColumn!=null && !"_id".equals(whereColumn)) && map.containsKey("_id")) {
			map.remove("_id");
		}
		StringBuilder updSQL = new StringBuilder(120);
		
		updSQL.append("UPDATE ");
		updSQL.append(tableName);
		updSQL.append(" SET ");
		
		int size = map.size();
		int index = 0;
		
		// One extra slot holds the WHERE value after all SET values.
		if(whereColumn!=null ){
			size += 1;
		}
		
		Object[] valueArr = new Object[size];
		for(String name : map.keySet()){
			updSQL.append( (index > 0? ",":"") );
			updSQL.append(name);
			valueArr[index++] = map.get(name);
			updSQL.append("=?");
		}
		
		if(whereColumn!=null){
			updSQL.append(" where ");
			updSQL.append(whereColumn);
			updSQL.append(" =?");
			// The WHERE value comes from the same map, so whereColumn needs a non-null entry
			// there, and that column is also written by the SET clause. Example: map {_id=5,
			// name=a} with whereColumn _id gives "UPDATE t SET _id=?,name=? where _id =?" with [5,
			// a, 5], with SET order following the map.
			Object whereValue = map.get(whereColumn);
			if (whereValue==null) {
				throw new RuntimeException("Generate a exception in updateWhereColumn(), cause the whereValue is null.");
			}
			valueArr[index++] = whereValue;
		}
		
		mDB.execSQL(updSQL.toString(), valueArr);
	}
	
	/**
	 * 根据实体类来修改数据
	 * @param <E>
	 * @param tableName 表名
	 * @param tObj 待修改的对象
	 */
	protected <E> void updateWhereColumn(String tableName, E tObj, String whereColumn){
		// Bean properties whose getters return null are omitted by bean2Map, so those columns keep
		// their current values.
		updateWhereColumn(tableName, bean2Map(tObj), whereColumn);
	}
	
	/**
	 * 通过表名从数据库中查询数据
	 * @param tableName 表名
	 * @param whereColumn 列名
	 * @param whereValue 参数(比如where条件的参数)
	 * @param orderColumn 排序字段
	 * @param isAsc 升序降序
	 * @return 返回查询数据库的结果
	 */
	protected Cursor queryWhereColumn(String tabelName, String whereColumn, Object whereValue, String orderColumn, boolean isAsc){
		String sql = SQL_GET_ITEMS.replace("{?}", tabelName);
		if (whereColumn!=null) { sql +=" where "+whereColumn+" =?"; }
		// 排序信息
		if (orderColumn!=null) { sql +=" order by "+orderColumn+ (isAsc? " asc" : " desc"); }
		
		// The WHERE value is bound as text via String.valueOf, so a null value is bound as the
		// string "null".
		String[] selectionArgs = (whereColumn != null) ? new String[]{ String.valueOf(whereValue) } : null;
		// The cursor is returned open; closing it is left to the caller.
		Cursor cs = mDB.rawQuery(sql, selectionArgs);
		
		return cs;
	}
	
	/**
	 * 统计数据库记录的行数
	 * @return 返回查询数据的行数
	 */
	protected long countAll(String tableName){
		long result = 0;
		String sql = SQL_COUNT_ITEMS.replace("{?}", tableName);
		
		// This cursor is closed before returning, unlike the one from queryWhereColumn.
		Cursor cs = mDB.rawQuery(sql, null);
		if (cs.moveToFirst()) {
			result = cs.getLong(0);
		}
		cs.close();
		
		return result;
	}
	
	/**
	 * 取当前表的最大ID,一般也是SQLite表当前新插入的数据行ID
	 * @param tableName 表名
	 * @return 返回一个ID
	 */
	protected int getMaxId(String tableName){
		int result = 0;
		
		String sql = SQL_MAX_ID.replace("{?}", tableName);
		Cursor cs = mDB.rawQuery(sql, null);
		// The result starts at 0 and is replaced only when the query yields a row; getInt narrows
		// the value to int.
		if (cs.moveToFirst()) {
			result = cs.getInt(0);
		}
		cs.close();
		
		return result;
	}
	
	/**
	 * 把SQLite差询出来的游标对象转换成JavaBean
	 * @param <E> 泛型，表示任意类型
	 * @param cs SQLite游标对象
	 * @param clazzOfBean 数据对象的类
	 * @return 数据处理后的结果
	 */
	protected <E> ArrayList<E> loadCursorToBean(Cursor cs, Class<E> clazzOfBean){
		String filedName;
		Class<?> fieldClass;
		Field field;
		Object result;
		String pMethodName;
		Method pMethod;
		Set<Field> fields;
		
		ArrayList<E> eList = new ArrayList<E>(); // 转换完成后的返回结果
		try {
			// moveToNext starts from the cursor's current position. A fresh cursor, placed before
			// the first row, yields every row, while one already moved onto a row skips that row.
			while (cs.moveToNext()) {
			
				E tObj = clazzOfBean.newInstance();
				
				fields = JBeanUtil.getAllFieldsAsField(clazzOfBean);
				for (Field f : fields) {
					if ( Modifier.isStatic( f.getModifiers() ) ) continue; // 如果这个字段是静态的，则跳过处理
					
					field = f;
					fieldClass = field.getType();
					filedName = field.getName();
						
					pMethodName = "set"+Character.toUpperCase(filedName.charAt(0)) + filedName.substring(1);
					// Each non-static field needs a public setter named "set" plus the capitalised
					// field name, taking exactly the field's type. If one is missing, the
					// exception ends the whole loop and only the beans built so far are returned.
					pMethod = clazzOfBean.getMethod(pMethodName, new Class[] { fieldClass });
					
					// Columns absent from the cursor, and fields of unsupported types, are passed
					// to the setter as null.
					result = getInTHashMap(cs, field);
					pMethod.invoke(tObj, new Object[] { result });
	
				}
					
				eList.add(tObj);
			}
			
		} catch (Exception e) { e.printStackTrace(); }

		return eList;
	}
	
	/**
	 * 游标转换成HashMap并保存到ArrayList
	 * @param cs 游标
	 * @param clazzOfBean JavaBean
	 * @return 返回一个保存了HashMap的ArrayList数组
	 */
	protected ArrayList<HashMap<String, Object>> loadCursorToMap(Cursor cs, Class<?> clazzOfBean){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map;
		int colNum = cs.getColumnCount();
		String fieldName;
		Field field;
		// The do-while reads the current row before moving, so the cursor has to be placed on a
		// row first (for example with moveToFirst).
		do {
			map = new HashMap<String, Object>(); 
			for(int n=0; n < colNum; n++){
				fieldName = cs.getColumnName(n);
				try {
					// Each column is looked up as a field of the bean class to choose its read
					// type. If that lookup throws, the error is logged and only that column is
					// left out of the map.
					field = JBeanUtil.getField(clazzOfBean, fieldName);
					map.put(fieldName, getInTHashMap(cs, field));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			list.add(map);
		} while(cs.moveToNext());
		
		return list;
	}
}//end class BasedSQLite
