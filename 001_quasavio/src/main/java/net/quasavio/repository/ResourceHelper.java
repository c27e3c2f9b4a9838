/*
 * Turns a resource type and name given as strings into an id, by reflection.
 */
package net.quasavio.repository;

import android.util.Log;

/**
 * Looks up the library's resources by type and name in net.quasavio.R
 */
public class ResourceHelper {
	/**
	 * @param type the resource type, the nested class of R (for example "layout" or "string")
	 * @param name the resource name
	 * @return the resource id, or 0 when there is no such resource
	 */
	public static int getResourseIdByName(String type, String name)
	{
		try {
			// For "string" and "title_readme" this reads the static int field
			// R$string.title_readme; a missing class or field gives 0, an id no resource has.
			return Class.forName("net.quasavio.R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			Log.e("QuasaVio", "Resource " + type + "/" + name + " not found");
			return 0;
		}
	}
}
