/*
 * Base for settings kept in a Variant store reached through a provider, which also supplies the
 * Android Context for string resources. Subclasses name the stored key, the caption resource and
 * the value. m_get and m_put read and write the provider's store directly, and the setters in the
 * subclasses here call Updated after writing.
 */
package net.renvevan.android.libs.props;

import android.content.Context;

import net.renvevan.android.libs.Variant;

public abstract class Property<_T>{
  

	//
	// Constructor / Destructor
	//
	public Property(final Variant.Provider o_provider){ m_provider=o_provider; }

	
	//
	// XXX | Accessors
	//
  public final Context Context(){ return m_provider.Context(); }
  public final String GetString(int i_string_id){ return Context().getString(i_string_id); }
  public final String[] GetStringArray(int i_string_array_id){ return Context().getResources().getStringArray(i_string_array_id); }
  /**
   * A DescriptionID of 0 means no description and gives null.
   */
  protected final String GetDescription(){ int desc_id=DescriptionID(); return desc_id==0 ? null : GetString(desc_id); } 

  
  //
  // XXX | Abstracts
  //  
  protected abstract String PropertyName();
  protected abstract int CaptionID();
  protected abstract boolean Updated();
  public abstract int ItemID();
  public abstract String ValueText();
  public abstract _T Value();
  
	//
	// XXX | Options for Override
	//
  public String Description(){ return null; }
  protected int DescriptionID(){ return 0; }
  public int  PopupTitleID(){ return 0; }
  
  //
  // XXX | Derived Properties
  //
  public final String Caption(){
    String ret=null;
    try{
    	String value_text=ValueText();
    	// With a value text, the caption resource is used as a format string with that text as its
    	// argument; any exception, such as a missing resource, yields null.
    	ret=value_text==null ? GetString(CaptionID()) : Context().getString(CaptionID(),value_text);
			}
    catch(Throwable e){}
    return ret;
    }
  
  
  //
  // XXX | Structures
  //
  public class ConfirmDialog{
    public CharSequence  message=null;
    public CharSequence  title=null;
    public ConfirmDialog(int i_title_id){ title=GetString(i_title_id); }
    public ConfirmDialog(int i_title_id,int i_message_id){ title=GetString(i_title_id); message=GetString(i_message_id); }
    public ConfirmDialog(int i_title_id, String i_message){ title=GetString(i_title_id); message=i_message; }
    public ConfirmDialog(CharSequence i_title){ title=i_title; }
    public final Context Context(){ return Property.this.Context(); }
    }
  /**
   * Returns null here; a subclass may override it to return a dialog for a value it wants
   * confirmed.
   */
  public Property<_T>.ConfirmDialog ConfirmDialog(Object i_value_to_try_setting){ return null;};
  
  
  //
  // XXX | For Directly Accessing Variant
  //
  protected final Variant.PutInterface m_put(){ return m_provider.ThisInterface().PutInterface(); }
  protected final Variant.Interface m_get(){ return m_provider.ThisInterface(); }
  
  
  //
  // XXX | Privates
  //
  private final Variant.Provider m_provider;

}
