/*
 * Two kinds; parseKind needs the exact constant name, copyValues returns a fresh array.
 */
package EvriRen;

enum ObjectKind { TYPE_FOLDER, TYPE_SCRIPT;
		public static final ObjectKind[] copyValues()
			{ return values().clone(); }
		public static ObjectKind parseKind(String pName)
			{return Enum.valueOf(ObjectKind.class, pName); } }
