/*
 * Sound-picker property whose items come from the Android MediaStore audio tables, internal,
 * external or both as the subclass chooses, optionally headed by a "no sound" entry. Each item
 * shows the title, keeps the file path as its value and holds a content URI built from the row id
 * as extra. The stored value is that path string, and the selected item is found by comparing it
 * with each item's value.
 */
package net.renvevan.android.libs.props;

import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.ContentModule;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Variant;

public abstract class SoundProperty extends ItemListMakerProperty<String>{


	//
	// XXX | Sound sources
	//
	protected enum SoundLocation{
		BOTH,
		INTERNAL,
		EXTERNAL
		}
	
	
	/**
	 * Column order matters: m_listener reads index 0 as the id, 1 as the title and 2 as the path.
	 */
	private static final String SELECT_COLUMNS[]={
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA
			};

	
	//
	// XXX | Constructor / Destructor
	//
	public SoundProperty(final Variant.Provider o_provider){ super(o_provider); } 

	
	//
	// XXX | Overrides ( Property-Base )
	//
	@Override public final void SaveValue(String i_value,String i_prop_name){ 
		m_put().Put(i_prop_name,i_value).PutFinish();
		}
	/**
	 * Falls back to NoSoundText when no item matches the stored value.
	 */
	@Override public final String ValueText(){
		Item item=ItemSelected();
		return item==null ? NoSoundText() : item.display;
		}
	
	
	//
	// XXX | Overrides ( ItemListMakerProperty )
	//
  @Override public final boolean EqualValue(String i_left,String i_right){ return i_left!=null && i_left.equals(i_right); }
	/**
	 * Falls back to DefaultValueString when nothing is stored, which is also the no-sound item's
	 * value, so that entry is selected by default when the default is non-null.
	 */
	@Override public final String Value(){ return m_get().Get(PropertyName(),DefaultValueString()); }
	@Override public final ListProperty<String>.Item[] MakeItemList(int i_num){ return new ListProperty.Item[i_num]; };
	@Override public void MakeItemList(){
		Scope.Task.Section.Start(Context(),new Scope.Task(){
			@Override public void onTask(Scope o_con){
				ContentModule.ConventionalDatabase.Condition condition=SoundCondition();
				String no_sound=NoSoundText();
				// A null NoSoundText omits the entry entirely.
				if( no_sound!=null ){
					Item none_sound=new Item();
					none_sound.display=no_sound;
					none_sound.value=DefaultValueString();
					MakeItemList(none_sound);
					}
				SoundLocation location=SoundLocation();
				if( location==SoundLocation.BOTH || location==SoundLocation.INTERNAL){
					// Reset is false, so each table's items are appended after those already
					// collected.
					MakeItemList(
							false,
							m_listener(MediaStore.Audio.Media.INTERNAL_CONTENT_URI),
							new ContentModule.ConventionalDatabase.Connection(o_con,MediaStore.Audio.Media.INTERNAL_CONTENT_URI).NewInterface(null,null,SELECT_COLUMNS,condition)
							);
					}
				if( location==SoundLocation.BOTH || location==SoundLocation.EXTERNAL){
					MakeItemList(
							false,
							m_listener(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
							new ContentModule.ConventionalDatabase.Connection(o_con,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).NewInterface(null,null,SELECT_COLUMNS,condition)
							);
					}
				}
			},true);		
		}	
	private final ItemMaker m_listener(final Uri i_base_uri){
		return new ItemMaker(){
			@Override public Item NewItem(Variant.Array.Interface i_list){
				Item item=new Item();
				item.display=i_list.String(1);
				item.extra=ContentModule.UriID(i_base_uri,i_list.Long(0));
				item.value=i_list.String(2);
				return item;
				}
			};
		}
	
	
	//
	// XXX | Expansion
	//
	protected final  Variant.Array.Interface SoundListInterface(Scope o_conn,String[] i_columns,ContentModule.ConventionalDatabase.Condition i_condition){
		// A one-element array lets the inner task hand back its result; ret[0] stays null unless
		// the task has run by the time Start returns.
		Variant.Array.Interface ret[]=new Variant.Array.Interface[1];
		Scope.Task.Section.Start(Context(),new Scope.Task(){
			@Override public void onTask(Scope o_conn){
				SoundLocation location=SoundLocation();
				Variant.Array.Interface internal=null;
				Variant.Array.Interface external=null;
				if( location==SoundLocation.BOTH || location==SoundLocation.INTERNAL ){
					internal=new ContentModule.ConventionalDatabase.Connection(o_conn,MediaStore.Audio.Media.INTERNAL_CONTENT_URI).NewInterface(null,null,i_columns,i_condition);
					}
				if( location==SoundLocation.BOTH || location==SoundLocation.EXTERNAL ){
					external=new ContentModule.ConventionalDatabase.Connection(o_conn,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).NewInterface(null,null,i_columns,i_condition);
					}
				// Empty results count as absent before the two are merged.
				if( internal!=null && internal.Size()<=0 ) internal=null;
				if( external!=null && external.Size()<=0 ) external=null;
				ret[0]=ContentModule.ConventionalDatabase.Merge.Interface(o_conn,internal,external);			
				}
			},true); 
		return ret[0];
		}
	
	
	//
	// XXX | Abstracts
	//
	protected abstract SoundLocation SoundLocation();
	protected abstract String NoSoundText();	
	protected abstract String DefaultValueString();
	protected abstract ContentModule.ConventionalDatabase.Condition SoundCondition();
	
	}
