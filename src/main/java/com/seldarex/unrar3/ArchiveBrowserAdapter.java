/*
 * Backs the archive browser list: setEntries stores and sorts a list of FileInfoFlags, and getView
 * binds each one to a recycled row with an icon, name, size and checkbox. Rows are reused through
 * a ViewHolder kept in the view's tag. The checkbox's own tag is set to the row's current entry on
 * every bind, so the change listener made with the holder can reach that entry. hasSelection scans
 * the same list that the rows show.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the archive entries sorted by EntryComparator. The list holds FileInfoFlags, where checked
 * drives the checkbox and directory marks folder rows.
 */
public class ArchiveBrowserAdapter extends BaseAdapter {
	
	/**
	 * Raw list of FileInfoFlags; it starts empty so the count is zero before setEntries is called.
	 */
	private List entries;
	Context context;
	
	public ArchiveBrowserAdapter( Context context ){
		this.context = context;
		entries = new ArrayList();
	}
	
	/**
	 * Keeps the caller's list itself and sorts it in place, so the caller sees the new order too;
	 * notifyDataSetChanged then redraws the rows.
	 */
	public void setEntries( ArrayList entries ){
		this.entries = entries;
		Collections.sort(this.entries, new EntryComparator(this));
		notifyDataSetChanged();
	}
	
	/**
	 * True as soon as any entry's checkbox flag (checked) is set, and false for an empty list.
	 */
	public boolean hasSelection(){
		Iterator entryIterator = entries.iterator();
		boolean hasSelection = false;
		
		while( entryIterator.hasNext() ){
			FileInfoFlags fileFlags = (FileInfoFlags)entryIterator.next();
			if( fileFlags.checked ){
				hasSelection = true;
				break;
			}
		}
		
		return hasSelection;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem( int position ) {
		return entries.get(position);
	}

	@Override
	public long getItemId( int position ) {
		// The position is the id, so ids follow the sorted order and change when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated only when there is no recycled one, and its holder and checkbox
		// listener are made once and kept in the view's tag.
		if (convertView == null) { 
		    LayoutInflater inflater =
		    		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.archive_browser_item, parent, false);
		    
		    holder = new ViewHolder(this);
		    holder.iconView = (ImageView) convertView.findViewById(R.id.file_picker_image);
		    holder.nameView = (TextView) convertView.findViewById(R.id.file_picker_text);
		    holder.sizeView = (TextView) convertView.findViewById(R.id.file_picker_size);
		    holder.checkBox = (CheckBox) convertView.findViewById(R.id.browser_file_selected);
		    
		    holder.checkBox.setOnCheckedChangeListener(new ArchiveCheckListener(this, holder));
		    convertView.setTag(holder);
		    holder.checkBox.setTag(entries.get(position));
		}
		else{
		    holder = (ViewHolder) convertView.getTag();
		    // A recycled row may show a different entry now, so the checkbox tag is refreshed
		    // here, before setChecked raises any change event.
		    holder.checkBox.setTag(entries.get(position));
		}
		
		FileInfoFlags fileFlags = (FileInfoFlags)entries.get(position);
		holder.checkBox.setChecked(fileFlags.checked);
		holder.nameView.setText(fileFlags.name);
		
		if( !fileFlags.directory ){
			// The suffix match is case-sensitive, so a name ending in ".RAR" gets the unknown-file
			// icon.
			if( fileFlags.name.endsWith(".rar") )
				holder.iconView.setImageResource(R.drawable.file);
			else if( fileFlags.name.endsWith(".zip") )
				holder.iconView.setImageResource(R.drawable.icon_zip);
			else
				holder.iconView.setImageResource(R.drawable.file_unknown);
			
			holder.sizeView.setVisibility(View.VISIBLE);
			holder.sizeView.setText(FormatUtils.formatSize(fileFlags.size));
		}
		else{
			holder.iconView.setImageResource(R.drawable.folder);
			// GONE rather than INVISIBLE, so folder rows take no space for a size.
			holder.sizeView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
