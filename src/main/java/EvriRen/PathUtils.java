/*
 * Joins a parent and a relative path. An empty part yields the other part, and a relative path
 * starting with a slash wins.
 */
package EvriRen;

import java.io.File;

class PathUtils
{
  public static String joinPath(String parentPath, String relPath)
  {
    if ((parentPath == null) || (parentPath.length() == 0))
      return relPath;
    else if ((relPath == null) || (relPath.length() == 0))
      return parentPath;
    else if ((relPath.startsWith("\\")) || (relPath.startsWith("/")))
      return relPath;

    parentPath = parentPath.replaceAll("\\\\", "/");
    relPath = relPath.replaceAll("\\\\", "/");
    
    if (!parentPath.endsWith("/"))
      parentPath += "/";

    String p = parentPath + relPath;
    // Backslashes in the separator are doubled because replaceAll treats them specially; on
    // Windows, "a/b" becomes "a\b".
    return p.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
  }
}
