/*
 * Presents a list of child adapters as one adapter by walking them in order, subtracting each
 * child's count from the merged position until it falls inside one child, then delegating to that
 * child with the local position. View types stay distinct because each child's types are shifted
 * past those of the earlier children. One shared observer is registered on every child, so a
 * change in any child is announced again to the merged adapter's own observers.
 */
package com.torbezo.common.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 Concatenates multiple BaseAdapters into one adapter, in the order they were added
 with addAdapter(). Item positions are mapped onto the child adapters one after another.

 A PlaceHolderAdapter can be added while data is not yet available and later be
 replaced with an adapter of the same view type count via replaceAdapter().
 */

public class MergeAdapter extends BaseAdapter {
	/**
	 * List order is position order; children are only ever swapped in place by replaceAdapter,
	 * never removed outright.
	 */
	private List<BaseAdapter> mAdapterList = new ArrayList<BaseAdapter>();
	/**
	 * One instance is registered on every child, so unregistering it from one child leaves the
	 * others attached.
	 */
	private ChildDataSetObserver mDataObserver = new ChildDataSetObserver();

	public void addAdapter(BaseAdapter adapter){
	mAdapterList.add(adapter);
	// Registering here makes later changes in this child refresh the merged list.
	adapter.registerDataSetObserver(mDataObserver);
	}
	
	@Deprecated public void replaceAdapter(BaseAdapter oldAdapter, BaseAdapter newAdapter)
	{
		// If oldAdapter is not in the list, indexOf gives -1 and the get call in the other
		// overload throws.
		int adapterPos = mAdapterList.indexOf(oldAdapter);
		replaceAdapter(adapterPos,newAdapter);
	}
	
	public void replaceAdapter(int position, BaseAdapter newAdapter)
	{
		BaseAdapter oldAdapter = mAdapterList.get(position);
		
		if(!(oldAdapter instanceof PlaceHolderAdapter))
			throw new RuntimeException("Only PlaceHolderAdapters can be replaced at runtime");
		
		// Equal type counts keep the merged type total, and the type offsets of every later child,
		// as they were.
		if(oldAdapter.getViewTypeCount()!= newAdapter.getViewTypeCount())
			throw new RuntimeException("Cannot replace an adapter with a different view count");
		
		// The placeholder stops forwarding changes before it is dropped.
		oldAdapter.unregisterDataSetObserver(mDataObserver);
		
		
		newAdapter.registerDataSetObserver(mDataObserver);
		// Removing and then inserting at the same index keeps every other child where it was.
		mAdapterList.remove(position);
		mAdapterList.add(position,newAdapter);
		// Observers are told here because the new child was registered without reporting any
		// change of its own.
		this.notifyDataSetChanged();
	}
	
	public BaseAdapter getAdapter(int adapterListPosition) {
		return mAdapterList.get(adapterListPosition);
	}	

	/*
	 Returns the child adapter holding the item at the given merged item position,
	 or null if the position is past the last item.
	 */
	public BaseAdapter getAdapterForItemPosition(int index) {
		 BaseAdapter adapter = null;
	     for(int i=0;i<mAdapterList.size();i++){
	    	 // Example: with child counts 3 and 2 and index 4, 4 is not below 3, so index becomes
	    	 // 1, which is below 2 and selects the second child.
	    	 if(index < mAdapterList.get(i).getCount())
	    	 {
	    		 adapter = mAdapterList.get(i);
	    		 break;
	    	 }
	    	 index -= mAdapterList.get(i).getCount();
	     }
		return adapter;
	}
	
	@Override
	public int getCount() {
			int total = 0;
	     for(int i=0;i<mAdapterList.size();i++){
	       // The sum is recomputed on each call, so a child whose count changed is reflected at
	       // once.
	       total+= mAdapterList.get(i).getCount();
	      }
	    return total;
	     }
	
	@Override
	public Object getItem(int position) {
	  // Past the last item, or with no children, the result stays null.
	  Object obj = null;
	  int size = 0;
	  for(int i=0;i<mAdapterList.size();i++){
	    if(position<size + mAdapterList.get(i).getCount()){
	         obj = mAdapterList.get(i).getItem(position - size);
	         break;
	     }
	       size+=mAdapterList.get(i).getCount();
	   }
	  return obj;
	}
	
	@Override
	 public long getItemId(int position) {
	  // Past the last item, 0 is returned.
	  long id = 0;
	  int size = 0;
	  for(int i=0;i<mAdapterList.size();i++){
	   if(position<size + mAdapterList.get(i).getCount()){
	         id = mAdapterList.get(i).getItemId(position - size);
	         break;
	       }
	      size+=mAdapterList.get(i).getCount();
	      }
	  return id;
	 }
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	     for (BaseAdapter adapter : mAdapterList) {
	         int size = adapter.getCount();
	         if (position < size) {
	             // The child gets the local position, and convertView is passed on unchanged.
	             return adapter.getView(position, convertView, parent);
	         }
	         position -= size;
	     }
	       
		 return null;
	}
	
	@Override
	public int getViewTypeCount() {
	    int total = 0;
	    for(BaseAdapter adapter : mAdapterList){
	        total += adapter.getViewTypeCount();
	    }
	    // With no children the total is 0, but at least one type is reported because ListView
	    // needs one or more.
	    return Math.max(total, 1);
	}
	
	@Override
	 public int getItemViewType(int position) {
	  int type = AdapterView.ITEM_VIEW_TYPE_IGNORE;
	  int size = 0;
	  int typeOffset=0;

	  for (BaseAdapter adapter : mAdapterList) {
	   size = adapter.getCount();
	   if (position < size) {
	    // Example: the first child has 3 items and 2 types, and the second has 1 type; position 4
	    // becomes local position 1 in the second child, and its type 0 plus offset 2 gives 2.
	    type =adapter.getItemViewType(position) +typeOffset;
	    break;
	   }
	   position -= adapter.getCount();
	   typeOffset += adapter.getViewTypeCount();
	  }
	  return type;
	 }
	
	@Override
	 public boolean isEnabled(int position) {
	  boolean enabled = true;        //assume enabled when position is past the last item
	  int size = 0;

	  for (BaseAdapter adapter : mAdapterList) {
	   size = adapter.getCount();
	       if (position < size) {
	        enabled = adapter.isEnabled(position);
	        break;
	       }
	       position -= adapter.getCount();
	      }
	  return enabled;
	 }
	
	public int getAdapterCount()
	{
		return this.mAdapterList.size();
	}
	
	/**
	 * Forwards each child's change and invalidation to this adapter's own observers.
	 */
	private class ChildDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() { notifyDataSetChanged(); }
		@Override
		public void onInvalidated() { notifyDataSetInvalidated(); }
	}
}
