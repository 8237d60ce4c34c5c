/*
 * Shows a dialog listing SmoothItem entries, each with an icon, name and description, and greys
 * out the disabled ones. The caller's list is handed to the adapter, so every row reads the same
 * item objects. Each show() refreshes the rows and passes that list to the callback's onPrepare
 * before the dialog appears. Tapping an enabled item closes the dialog and then reports the item's
 * position to the callback.
 */
package com.ralterel.beatboxtechno1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SmoothMenuDialog extends Dialog {
	
    private Context m_context;
    private ListView m_lv;
    private ArrayList<SmoothItem> m_List;
    private MenuAdapter m_adapter;
    private OnSmoothDialogClick m_onClick;
    
    public interface OnSmoothDialogClick {
    	public void selectSmoothItem(int AID);
    	public void onPrepare(ArrayList<SmoothItem> AList);
    }
    
	public SmoothMenuDialog(Context context, OnSmoothDialogClick AOnClick, ArrayList<SmoothItem> AItems) {
		super(context);
		m_context = context;
		m_List = AItems;
		m_onClick = AOnClick;
		m_adapter = null;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogmenulayout);
        setTitle(R.string.app_name);
        m_lv = (ListView)findViewById(R.id.lvMenu);
        m_adapter = new MenuAdapter(m_context, 0, m_List);
        m_lv.setAdapter(m_adapter);
        
        m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The position can index m_List directly because the adapter was built on this
            	// same list.
            	SmoothItem LItem = m_List.get(position);
            	if (LItem.Enabled) {
	            	// With no callback, a tap on an enabled item does nothing and the dialog stays
	            	// open.
	            	if (m_onClick != null) {
	            		dismiss();
	            		m_onClick.selectSmoothItem(position);
	            	}
            	}
            }
        });
    }
    
    public void show() {
    	// The adapter is null until onCreate, which Dialog runs during the first show, so the
    	// first call skips the refresh.
    	if (m_adapter != null) {
    		m_adapter.notifyDataSetChanged();
    	}
    	if (m_onClick != null) {
    		// The callback receives the live list and can change items before the dialog appears.
    		m_onClick.onPrepare(m_List);
    	}
    	super.show();
    }
    
	public class MenuAdapter extends ArrayAdapter<SmoothItem> {
		public MenuAdapter(Context context, int AResId, List<SmoothItem> objects) 
		{
			super(context, AResId, objects);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			SmoothItem LItem = getItem(position);
			LinearLayout rssItemView;
			// A new row wraps the inflated layout in a fresh LinearLayout, while a recycled row is
			// reused as is, so child views are looked up again on every call.
			if (convertView == null) {
				rssItemView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
				vi.inflate(R.layout.dialogmenuitem, rssItemView, true);
			} else {
				rssItemView = (LinearLayout)convertView;
			}
			
			TextView txtName = (TextView)rssItemView.findViewById(R.id.txtName);
			TextView txtDesc = (TextView)rssItemView.findViewById(R.id.txtDesc);
			ImageView imgMenu = (ImageView)rssItemView.findViewById(R.id.imgMenu);
			txtName.setText(LItem.Name);
			txtDesc.setText(LItem.Description);
			imgMenu.setImageResource(LItem.Picture);
			
			// Disabled items are shown greyed out
			if (LItem.Enabled) {
				txtName.setTextColor(Color.WHITE);
				txtDesc.setTextColor(Color.WHITE);
			} else {
				txtName.setTextColor(Color.GRAY);
				txtDesc.setTextColor(Color.GRAY);
			}
			return rssItemView;
		}
	}	
}
