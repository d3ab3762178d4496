/*
 * Lazily builds and caches the item array a ListProperty needs. On first use ItemList calls the
 * subclass hook MakeItemList(), which fills a pending list through the two helper overloads. That
 * list is turned into an array via MakeItemList(int) and cached, and the pending list is dropped.
 */
package net.renvevan.android.libs.props;

import java.util.ArrayList;
import java.util.List;

import net.renvevan.android.libs.Java;
import net.renvevan.android.libs.Variant;

public abstract class ItemListMakerProperty<_T> extends ListProperty<_T>{
  public ItemListMakerProperty(final Variant.Provider o_provider){ super(o_provider); }

  // Overrides
  @Override protected final Item[] ItemList(){ // builds the list once from the items collected by MakeItemList()
    Item list[]=null;
    do{
      if( m_list!=null ){ list=m_list; break; }
      // If the hook collects nothing, null is returned and nothing is cached, so the next call
      // runs the hook again.
      if( m_make==null ){
        MakeItemList();
        if( m_make==null ) break;
        }
      m_list=Java.Cast(m_make==null ? null : MakeItemList(m_make.size()),m_make);
      m_make=null;
      list=m_list;
      }while(false);
    return list;
    }

  // Expansion
  protected final List<ListProperty<_T>.Item> MakeItemList(ListProperty<_T>.Item o_item){
    if( m_make==null ) m_make=new ArrayList<ListProperty<_T>.Item>();
    if( o_item!=null ) m_make.add(o_item);
    return m_make;
    }
  protected final List<ListProperty<_T>.Item> MakeItemList(final boolean i_reset,ItemMaker o_maker,Variant.Array.Interface o_list){
    if( i_reset || m_make==null ) m_make=new ArrayList<ListProperty<_T>.Item>();
    do{
      // A null maker or cursor discards everything collected so far, even with i_reset false; an
      // empty cursor leaves the list as it was.
      if( o_maker==null || o_list==null ) m_make=null;
      else if( !o_list.MoveFirst()) break;
      else do{ // each make
        ListProperty<_T>.Item item=o_maker.NewItem(o_list);
        if( item!=null ) m_make.add(item);
        }while(o_list.MoveNext());
      }while(false);
    return m_make;
    }

  // For Override
  protected abstract void MakeItemList();
  protected abstract ListProperty<_T>.Item[] MakeItemList(int i_num);
  public abstract class ItemMaker{ public abstract ListProperty<_T>.Item NewItem(Variant.Array.Interface o_list); }

  // Privates
  private ListProperty<_T>.Item[] m_list=null;
  private List<ListProperty<_T>.Item> m_make=null;
  }
