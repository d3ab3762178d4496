/*
 * Wraps one Context and resolves resources through it by numeric ID or by name. Name lookups first
 * turn the name into an ID with getIdentifier in the context's own package, then call the ID
 * overloads. Each accessor fetches Resources from the stored Context on every call.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

public final class ResourceManager {
  /**
   * The constant names are passed as the resource type text, so each must match an Android
   * resource type name exactly.
   */
  public enum Type {
    attr, id, string, array, layout, drawable;
  }

  public ResourceManager(Context o_context) {
    m_context = o_context;
  }

  public final Context Context()             {return                            m_context;}
  public final Resources Resources()         {return                       Context().getResources();}
  public final String PackageName()          {return                       Context().getPackageName();}
  /**
   * getIdentifier returns 0 when no resource of that name and type exists, and the name-based
   * overloads pass that 0 straight to the ID lookups.
   */
  public final int ResourceID(Type i_type, String i_id) {return  Resources().getIdentifier(i_id, i_type.toString(), PackageName());}
  public final int StringID(String  i_id)     {return                ResourceID(Type.string, i_id);}
  public final int ArrayID(String  i_id)       {return                ResourceID(Type.array,  i_id);}

  public final String String(int i_id)                {return Resources().getString(i_id);}
  public final String String(int i_id, Object... i_args)               {return Resources().getString(i_id, i_args);}
  public final String String(String  i_id)            {return                 String(StringID(i_id));}
  public final String String(String  i_id, Object... i_args)          {return                 String(StringID(i_id), i_args);}
  public final String[] StringArray(int i_id)          {return  Resources().getStringArray(i_id);}
  public final String[] StringArray(String  i_id)      {return  StringArray(ResourceID(Type.array, i_id));}
  public final XmlResourceParser Xml(int i_id)         {return   Resources().getXml(i_id);}
  public final Drawable Drawable(int i_id)             {return   Resources().getDrawable(i_id);}
  public final Drawable Drawable(String  i_id)         {return            Drawable(ResourceID(Type.drawable, i_id));}

  private final Context m_context;
}
