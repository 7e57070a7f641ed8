package melrator.xzd.ihere.com.Utils;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Reads generated R class fields by name through reflection, so resource IDs can be looked up by
 * string. Every lookup returns 0 when the class or field is missing.
 */
public class ReflectUtil {

	private static ReflectUtil instance;
	private String basePackage = "com.android.internal";
	
	
	/**
	 * 获取单例 类
	 */
	public static ReflectUtil getInstance(){
		if(instance==null){
			instance = new ReflectUtil();
		}
		return instance;
	}
	
	/**
	 * 根据ID名称，获取资源ID
	 * @param id ID名称
	 */
	public int getIdResource(String id){
		// Looks in the R class of this app's package.
		return findIdResource("melrator.xzd.ihere.com", id);
	}
	
	/**
	 * 查找ID
	 * @param clsPath 类路径
	 * @param id ID名称
	 * @return 资源ID，找不到时为0
	 */
	public int findIdResource(String clsPath,String id){
		int resId = 0;
		try {
			// clsPath is a package name. For example, "melrator.xzd.ihere.com" resolves the class
			// "melrator.xzd.ihere.com.R$id".
			Class<?> clz = Class.forName(clsPath+".R$id");
			Field f = clz.getDeclaredField(id);
			// The R field is static, so the object passed to getInt is ignored.
			resId = f.getInt(id);
		} catch (Exception e) {
			Log.i("ReflectUtil","======="+clsPath+".R$id"+id+"====");
		}
		return resId;
	}
	
	/**
	 * 查找ID 数组
	 * @param clsPath 类路径
	 * @param id ID名称
	 * @return 资源ID，找不到时为0
	 */
	public int findArrayResource(String clsPath,String id){
		int resId = 0;
		try {
			Class<?> clz = Class.forName(clsPath+".R$array");
			Field f = clz.getDeclaredField(id);
			resId = f.getInt(id);
		} catch (Exception e) {
			Log.i("ReflectUtil","======="+clsPath+".R$array"+id+"====");
		}
		return resId;
	}
	
	/**
	 * 查找字符串资源ID
	 * @param clsPath 类路径
	 * @param id ID名称
	 * @return 资源ID，找不到时为0
	 */
	public int findStringResource(String clsPath,String id){
		int resId = 0;
		try {
			Class<?> clz = Class.forName(clsPath+".R$string");
			Field f = clz.getDeclaredField(id);
			resId = f.getInt(id);
		} catch (Exception e) {
			Log.i("ReflectUtil","======="+clsPath+".R$string"+id+"====");
		}
		return resId;
	}
}
