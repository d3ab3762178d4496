/*
 * Property whose value is chosen from a subclass-supplied array of items, each pairing display
 * text with a value. Items are matched to the current value through EqualValue. Selecting by index
 * stores the item's value through SaveValue and then calls Updated.
 */
package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Variant;

public abstract class ListProperty<_T> extends Property<_T>{
	
	//
	// XXX | Constructor / Destructor
	//
	public ListProperty(final Variant.Provider o_provider){ super(o_provider); }

	//
	// XXX | Accessor
	//
	public final  String[] ItemListString(){
		String[] ret=null;
		do{
			ListProperty<_T>.Item items[]=ItemList();
			if( items==null || items.length<=0 ) ret=new String[0];
			else{
				ret=new String[items.length];
				int r=0;
				for(ListProperty<_T>.Item vl:items){ ret[r]=vl.display; r++; }				
				}
			}while(false);
		return ret;
		}
	
	/**
	 * Linear search for the first item whose value equals Value(); -1 when there are no items or
	 * none matches.
	 */
	public final  int ItemIndex(){
		int ret=-1;
		do{
			ListProperty<_T>.Item items[]=ItemList();
			Integer matched=null;
			if( items==null || items.length<=0 ) break;
			int r=0;
			for(ListProperty<_T>.Item vl:items){
				if( EqualValue(vl.value,Value()) ){ matched=r; break; }
				r++;
				}
			if( matched!=null ) ret=matched;
			}while(false);
		return ret;
		}
	
	public final  ListProperty<_T>.Item ItemSelected(){
		Item ret=null;
		// A -1 index or a null list throws here and is caught, giving null.
		try{ ret=ItemList()[ItemIndex()]; }
		catch(Throwable e){}
		return ret; 
		}
	
	public final  boolean ItemSelected(int i_index){
		Item items[]=ItemList();
		// An index at or past the end saves nothing and returns true.
		if( items==null || items.length<=i_index ) return true;
		SaveValue(items[i_index].value,PropertyName());			
		return Updated();
		}
	
	
	//
	// XXX | Abstracts
	//
	protected abstract ListProperty<_T>.Item[] ItemList();
	protected abstract boolean EqualValue(_T i_left,_T i_right);
	protected abstract void SaveValue(_T i_value,String i_prop_name);
	
	
	//
	// XXX | Structures
	//
	public class Item{
		public String		display;
		public Object		extra;
		public _T		value; 
		}
	
	}
