package com.evterix.priritix;

import android.content.Context;

public class MResource {
	
	
	/**
	 * Looks up a resource id by reflection on the application's R class.
	 * @param className R inner class name (string, drawable, id, color)
	 * @param rName field name inside that class
	 * @return the resource id, or 0 if not found
	 */
	public static int getIdByName(Context context, String className, String rName) {

		String packageName = context.getPackageName();
		int ret = 0;
		try {
			Class[] classes = Class.forName(packageName + ".R").getClasses();

			Class R_class = null;
			for (Class cls : classes) {
				// Nested R classes are named like "pkg.R$string", so the part after '$' is the
				// inner class name.
				String[] ss = cls.getName().split("\\$");
				if (ss[1].equals(className)) {
					R_class = cls;
					break;
				}
			}

			if (R_class != null) {
				// The field is static, so the object passed to getInt is ignored.
				ret = R_class.getField(rName).getInt(R_class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
